// 替身：Mintegral 全屏（插屏）视频广告（竞价，凭竞价 token 加载），只能展示一次
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.MBridgeSDK;

public class MBBidInterstitialVideoHandler {
    private final String placementId;
    private final String unitId;
    private InterstitialVideoListener listener;
    private boolean loaded;
    private boolean shown;

    public MBBidInterstitialVideoHandler(Context context, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    /** 替身不放声音，只收下 */
    public void playVideoMute(int mute) {
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    /** 在主线程回 onLoadSuccess、onVideoLoadSuccess；无填充或没有 token 回 onVideoLoadFail */
    public void loadFromBid(final String token) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token == null || token.isEmpty()) {
                listener.onVideoLoadFail("no bid token: " + unitId);
                return;
            }
            if (MBridgeSDK.noFill.contains(unitId)) {
                listener.onVideoLoadFail("no fill: " + unitId);
                return;
            }
            loaded = true;
            listener.onLoadSuccess(placementId, unitId);
            listener.onVideoLoadSuccess(placementId, unitId);
        });
    }

    public boolean isBidReady() {
        return loaded && !shown;
    }

    /** 回 onAdShow、onVideoComplete、onAdClose；未就绪的回 onShowFail */
    public void showFromBid() {
        // No video plays here: one main-thread task fires show, complete and close. The real
        // handler instead opens a full-screen player.
        final boolean playable = isBidReady();
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!playable) {
                listener.onShowFail("not ready: " + unitId);
                return;
            }
            listener.onAdShow();
            listener.onVideoComplete(placementId, unitId);
            listener.onAdClose(true);
        });
    }
}
