// 替身：广点通（GDT）全屏视频广告的视频回调
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialMediaListener {
    void onVideoError(AdError error);

    void onVideoReady(long duration);

    void onVideoInit();

    void onVideoPageOpen();

    void onVideoStart();

    void onVideoLoading();

    void onVideoPause();

    void onVideoComplete();

    void onVideoPageClose();
}
