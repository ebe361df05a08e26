// 替身：广点通（GDT）模板（信息流）广告，一个按 ADSize 定大小的普通 View
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTADManager;

public class NativeExpressADView extends View {
    private final String posId;
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean destroyed;

    NativeExpressADView(Context context, ADSize size, String posId, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.posId = posId;
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(toPixels(size.width, density), toPixels(size.height, density)));
        // 信息流画成绿色
        setBackgroundColor(0xFF43A047);
    }

    private static int toPixels(int dp, float density) {
        return dp > 0 ? (int) (dp * density + 0.5f) : dp;
    }

    /** 在主线程回 onRenderSuccess，再回 onADExposure；已销毁或测试让其失败的回 onRenderFail */
    public void render() {
        // Only the colored view exists here, and render just picks success or failure from
        // renderFail. The real view renders the ad's template content.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || GDTADManager.renderFail.contains(posId)) {
                listener.onRenderFail(this);
                return;
            }
            listener.onRenderSuccess(this);
            listener.onADExposure(this);
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
