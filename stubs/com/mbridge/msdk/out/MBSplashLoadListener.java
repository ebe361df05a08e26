// 替身：Mintegral 开屏广告的加载回调
package com.mbridge.msdk.out;

public interface MBSplashLoadListener {
    void onLoadSuccessed(int reqType);

    void onLoadFailed(String reason, int reqType);
}
