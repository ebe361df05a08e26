// 替身：广点通（GDT）开屏广告，先拉取，再在给定的容器里展示
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

public class SplashAD {
    private static final long VALID_MS = 30 * 60 * 1000L;

    private final String posId;
    private final SplashADListener listener;
    private boolean loaded;
    private boolean shown;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.posId = posId;
        this.listener = listener;
    }

    /** 在主线程回 onADLoaded（带过期时刻）；无填充回 onNoAD */
    public void fetchAdOnly() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (GDTADManager.noFill.contains(posId)) {
                listener.onNoAD(new AdError(204, "no fill: " + posId));
                return;
            }
            loaded = true;
            listener.onADLoaded(SystemClock.elapsedRealtime() + VALID_MS);
        });
    }

    /** 在容器里放一个 View，回 onADPresent、onADExposure，再移走它并回 onADDismissed */
    public void showAd(final ViewGroup container) {
        final boolean playable = loaded && !shown;
        shown = true;
        // Adds and removes the view in one main-thread task, so it is never drawn and onADTick
        // never fires, unlike the GDT SDK's timed splash.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!playable) {
                listener.onNoAD(new AdError(4014, "ad not ready: " + posId));
                return;
            }
            View view = new View(container.getContext());
            // 开屏画成橙色
            view.setBackgroundColor(0xFFFB8C00);
            container.addView(view);
            listener.onADPresent();
            listener.onADExposure();
            container.removeView(view);
            listener.onADDismissed();
        });
    }
}
