// 替身：Mintegral 竞价请求的参数
package com.mbridge.msdk.mbbid.out;

public class CommonBidRequestParams {
    final String unitId;

    public CommonBidRequestParams(String placementId, String unitId) {
        this.unitId = unitId;
    }
}
