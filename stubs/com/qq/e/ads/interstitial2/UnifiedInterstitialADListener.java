// 替身：广点通（GDT）全屏视频广告的回调
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialADListener {
    void onADReceive();

    void onADExposure();

    void onADClicked();

    void onADClosed();

    void onADLeftApplication();

    void onADOpened();

    void onNoAD(AdError error);

    void onVideoCached();
}
