// 替身：快手（Kuaishou）激励视频广告，只能展示一次
package com.kwad.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class KsRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }

    private RewardAdInteractionListener listener;
    private boolean shown;

    KsRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public boolean isAdEnable() {
        return !shown;
    }

    /** 在主线程回 onVideoPlayStart、onRewardVerify、onVideoPlayEnd、onPageDismiss；已展示的回 onVideoPlayError */
    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        final boolean playable = !shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (!playable) {
                listener.onVideoPlayError(1, 0);
                return;
            }
            listener.onVideoPlayStart();
            listener.onRewardVerify();
            listener.onVideoPlayEnd();
            listener.onPageDismiss();
        });
    }
}
