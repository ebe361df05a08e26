// 替身：广点通（GDT）激励视频广告，加载后 30 分钟过期
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;

public class RewardVideoAD {
    private static final long VALID_MS = 30 * 60 * 1000L;

    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean shown;

    public RewardVideoAD(Activity activity, String posId, RewardVideoADListener listener, boolean volumeOn) {
        // volumeOn and the activity are ignored here, whereas the real ad uses them for sound and
        // for showing.
        this.posId = posId;
        this.listener = listener;
    }

    /** 在主线程回 onADLoad、onVideoCached；无填充回 onError */
    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (GDTADManager.noFill.contains(posId)) {
                listener.onError(new AdError(204, "no fill: " + posId));
                return;
            }
            expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    /** 过期时刻（SystemClock.elapsedRealtime 计），未加载为 0 */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    /** 回 onADShow、onADExpose、onReward、onVideoComplete、onADClose；未加载、已展示或已过期的回 onError */
    public void showAD() {
        final AdError error = shown || expireTimestamp == 0 ? new AdError(4014, "ad not ready: " + posId)
                : SystemClock.elapsedRealtime() >= expireTimestamp ? new AdError(5012, "ad expired: " + posId) : null;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                listener.onError(error);
                return;
            }
            listener.onADShow();
            listener.onADExpose();
            listener.onReward(new HashMap<String, Object>());
            listener.onVideoComplete();
            listener.onADClose();
        });
    }
}
