// 替身：快手（Kuaishou）广告加载器，在主线程回一条广告或无填充
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

public class KsLoadManager {
    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onFullScreenVideoAdLoad(@Nullable List<KsFullScreenVideoAd> list);

        void onRequestResult(int adNumber);
    }

    KsLoadManager() {
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        final String posId = String.valueOf(scene.posId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (KsAdSDK.noFill.contains(posId)) {
                listener.onError(204, "no fill: " + posId);
                return;
            }
            listener.onRequestResult(1);
            listener.onRewardVideoAdLoad(Collections.singletonList(new KsRewardVideoAd()));
        });
    }

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        final String posId = String.valueOf(scene.posId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (KsAdSDK.noFill.contains(posId)) {
                listener.onError(204, "no fill: " + posId);
                return;
            }
            listener.onRequestResult(1);
            listener.onFullScreenVideoAdLoad(Collections.singletonList(new KsFullScreenVideoAd()));
        });
    }
}
