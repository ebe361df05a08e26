/*
 * Declares the eleven notifications a host implements to hear when reward video, interstitial,
 * feed and splash ads show, close, complete, render or fail.
 */
package com.mellador.unionsdk.callback;

public interface UnionAdCallback {
    void onRewardVideoShow();

    void onRewardVideoClose();

    void onRewardVideoComplete();

    void onRewardVideoFail();

    void onInterstitialShow();

    void onInterstitialClose();

    void onInterstitialShowFail();

    void onFeedRenderFail();

    void onFeedRenderSuccess();

    void onSplashShow();

    void onSplashClose();
}
