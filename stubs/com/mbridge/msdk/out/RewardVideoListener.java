// 替身：Mintegral 激励视频广告的回调
package com.mbridge.msdk.out;

public interface RewardVideoListener {
    void onLoadSuccess(String placementId, String unitId);

    void onVideoLoadSuccess(String placementId, String unitId);

    void onVideoAdClicked(String placementId, String unitId);

    void onVideoComplete(String placementId, String unitId);

    void onEndcardShow(String placementId, String unitId);

    void onVideoLoadFail(String errorMsg);

    void onAdShow();

    void onShowFail(String errorMsg);

    void onAdClose(boolean rewarded, String placementId, float rate);
}
