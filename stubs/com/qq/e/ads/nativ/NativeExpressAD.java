// 替身：广点通（GDT）模板（信息流）广告的加载器
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {
    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> list);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);

        void onNoAD(AdError error);
    }

    private final Context context;
    private final ADSize size;
    private final String posId;
    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.size = size;
        this.posId = posId;
        this.listener = listener;
    }

    /** 替身不放视频，选项只收下 */
    public void setVideoOption(VideoOption option) {
    }

    /** 替身不放视频，策略只收下 */
    public void setVideoPlayPolicy(int policy) {
    }

    /** 在主线程回 onADLoaded，带 count 个广告 View；无填充回 onNoAD */
    public void loadAD(final int count) {
        // Answers on the main thread with count views built on the spot and no network request,
        // unlike the GDT SDK, which fetches its ads from a server.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (GDTADManager.noFill.contains(posId)) {
                listener.onNoAD(new AdError(204, "no fill: " + posId));
                return;
            }
            List<NativeExpressADView> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                list.add(new NativeExpressADView(context, size, posId, listener));
            }
            listener.onADLoaded(list);
        });
    }
}
