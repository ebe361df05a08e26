// 替身：Mintegral 激励视频广告（非竞价），只能展示一次
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.MBridgeSDK;

public class MBRewardVideoHandler {
    private final String placementId;
    private final String unitId;
    private RewardVideoListener listener;
    private boolean loaded;
    private boolean shown;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    /** 替身不放声音，只收下 */
    public void playVideoMute(int mute) {
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    /** 在主线程回 onLoadSuccess、onVideoLoadSuccess；无填充回 onVideoLoadFail */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MBridgeSDK.noFill.contains(unitId)) {
                listener.onVideoLoadFail("no fill: " + unitId);
                return;
            }
            loaded = true;
            listener.onLoadSuccess(placementId, unitId);
            listener.onVideoLoadSuccess(placementId, unitId);
        });
    }

    public boolean isReady() {
        return loaded && !shown;
    }

    /** 回 onAdShow、onVideoComplete、onAdClose（得奖励）；未就绪的回 onShowFail */
    public void show(String rewardId) {
        // rewardId is ignored here and no video plays: one main-thread task fires show, complete
        // and close with fixed arguments. The real handler plays the video full-screen.
        final boolean playable = isReady();
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!playable) {
                listener.onShowFail("not ready: " + unitId);
                return;
            }
            listener.onAdShow();
            listener.onVideoComplete(placementId, unitId);
            listener.onAdClose(true, placementId, 1f);
        });
    }
}
