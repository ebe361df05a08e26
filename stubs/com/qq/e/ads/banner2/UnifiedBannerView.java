// 替身：广点通（GDT）横幅广告，一个普通 View，加载即在所在布局里展示
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends View {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        // 横幅画成蓝色
        setBackgroundColor(0xFF1E88E5);
    }

    /** 在主线程回 onADReceive、onADExposure；无填充回 onNoAD */
    public void loadAD() {
        // Nothing is fetched here, and noFill alone decides the result. The real view requests an
        // ad over the network.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (GDTADManager.noFill.contains(posId)) {
                listener.onNoAD(new AdError(204, "no fill: " + posId));
                return;
            }
            listener.onADReceive();
            listener.onADExposure();
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
