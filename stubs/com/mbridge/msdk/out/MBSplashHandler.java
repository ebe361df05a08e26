// 替身：Mintegral 开屏广告，加载后即在给定的容器里展示，只能展示一次
package com.mbridge.msdk.out;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mbridge.msdk.MBridgeSDK;

public class MBSplashHandler {
    /** 回调里的请求方式：加载并展示 */
    private static final int LOAD_AND_SHOW = 1;
    /** 回调里的关闭原因：展示完 */
    private static final int FINISHED = 1;

    private final String unitId;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private boolean shown;

    public MBSplashHandler(String placementId, String unitId) {
        this.unitId = unitId;
    }

    /** 替身即时作答，超时只收下 */
    public void setLoadTimeOut(long seconds) {
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        this.loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        this.showListener = listener;
    }

    /** 替身的开屏是一个纯色 View，方向只收下 */
    public void setOrientation(int orientation) {
    }

    /**
     * 在主线程回 onLoadSuccessed，再在容器里放一个 View，回 onShowSuccessed，移走它并回 onDismiss；
     * 无填充回 onLoadFailed，已展示过的回 onShowFailed
     */
    public void loadAndShow(final ViewGroup container) {
        final boolean again = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (again) {
                showListener.onShowFailed("already shown: " + unitId);
                return;
            }
            if (MBridgeSDK.noFill.contains(unitId)) {
                loadListener.onLoadFailed("no fill: " + unitId, LOAD_AND_SHOW);
                return;
            }
            loadListener.onLoadSuccessed(LOAD_AND_SHOW);
            View view = new View(container.getContext());
            // 开屏画成橙色
            view.setBackgroundColor(0xFFFB8C00);
            container.addView(view);
            // onAdTick is never called and the view is removed at once; Mintegral counts the
            // splash down through onAdTick.
            showListener.onShowSuccessed();
            container.removeView(view);
            showListener.onDismiss(FINISHED);
        });
    }
}
