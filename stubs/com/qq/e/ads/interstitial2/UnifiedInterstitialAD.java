// 替身：广点通（GDT）全屏视频广告
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /** 在主线程回 onADReceive、onVideoCached；无填充回 onNoAD */
    public void loadFullScreenAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (GDTADManager.noFill.contains(posId)) {
                listener.onNoAD(new AdError(204, "no fill: " + posId));
                return;
            }
            loaded = true;
            listener.onADReceive();
            listener.onVideoCached();
        });
    }

    /** 回 onADOpened、onADExposure、视频播完、onADClosed；未加载、已展示或已销毁的回视频错误 */
    public void showFullScreenAD(Activity activity) {
        // The activity argument is ignored and no video plays here; the callbacks fire in one
        // main-thread task. The real ad opens a full-screen player in that activity.
        final boolean playable = loaded && !shown && !destroyed;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!playable) {
                if (mediaListener != null) {
                    mediaListener.onVideoError(new AdError(4014, "ad not ready: " + posId));
                }
                return;
            }
            listener.onADOpened();
            listener.onADExposure();
            if (mediaListener != null) {
                mediaListener.onVideoStart();
                mediaListener.onVideoComplete();
            }
            listener.onADClosed();
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
