// 替身：Mintegral 全屏（插屏）视频广告的回调
package com.mbridge.msdk.interstitialvideo.out;

public interface InterstitialVideoListener {
    void onLoadSuccess(String placementId, String unitId);

    void onVideoLoadSuccess(String placementId, String unitId);

    void onVideoLoadFail(String errorMsg);

    void onAdShow();

    void onAdClose(boolean completed);

    void onAdCloseWithIVReward(boolean isComplete, int rewardAlertStatus);

    void onVideoAdClicked(String placementId, String unitId);

    void onVideoComplete(String placementId, String unitId);

    void onEndcardShow(String placementId, String unitId);

    void onShowFail(String errorMsg);
}
