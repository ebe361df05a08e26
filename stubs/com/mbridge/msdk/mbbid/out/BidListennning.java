// 替身：Mintegral 竞价的回调
package com.mbridge.msdk.mbbid.out;

public interface BidListennning {
    void onSuccessed(BidResponsed response);

    void onFailed(String errorMsg);
}
