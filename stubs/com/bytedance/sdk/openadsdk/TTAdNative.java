// 替身：穿山甲（Pangle）广告加载器，在主线程回一条广告或无填充
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class TTAdNative {
    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TTAdSdk.noFill.contains(slot.codeId)) {
                listener.onError(20001, "no fill: " + slot.codeId);
                return;
            }
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot.codeId));
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TTAdSdk.noFill.contains(slot.codeId)) {
                listener.onError(20001, "no fill: " + slot.codeId);
                return;
            }
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
        });
    }

    /**
     * The timeout is ignored and onTimeout is never called here; Pangle calls onTimeout when the
     * splash load runs past it.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TTAdSdk.noFill.contains(slot.codeId)) {
                listener.onError(20001, "no fill: " + slot.codeId);
                return;
            }
            listener.onSplashAdLoad(new TTSplashAd(context));
        });
    }

    /** 横幅画成蓝色 */
    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAd(slot, listener, 0xFF1E88E5);
    }

    /** 信息流画成绿色 */
    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAd(slot, listener, 0xFF43A047);
    }

    private void loadExpressAd(AdSlot slot, NativeExpressAdListener listener, int color) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TTAdSdk.noFill.contains(slot.codeId)) {
                listener.onError(20001, "no fill: " + slot.codeId);
                return;
            }
            listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, slot, color)));
        });
    }
}
