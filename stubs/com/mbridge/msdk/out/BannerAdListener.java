// 替身：Mintegral 横幅广告的回调
package com.mbridge.msdk.out;

public interface BannerAdListener {
    void onLoadFailed(String msg);

    void onLoadSuccessed();

    void onLogImpression();

    void onClick();

    void showFullScreen();

    void closeFullScreen();

    void onLeaveApp();

    void onCloseBanner();
}
