// 替身：Mintegral 开屏广告的展示回调
package com.mbridge.msdk.out;

public interface MBSplashShowListener {
    void onShowSuccessed();

    void onShowFailed(String reason);

    void onAdClicked();

    void onDismiss(int type);

    void onAdTick(long millisUntilFinished);
}
