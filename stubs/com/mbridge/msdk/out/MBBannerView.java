// 替身：Mintegral 横幅广告，一个普通 View，加载即在所在布局里展示
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mbridge.msdk.MBridgeSDK;

public class MBBannerView extends View {
    private String unitId;
    private BannerAdListener listener;
    private boolean released;

    public MBBannerView(Context context) {
        super(context);
        // 横幅画成蓝色
        setBackgroundColor(0xFF1E88E5);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        // The size and placement id are dropped here, so the view keeps whatever layout size it is
        // given. The real banner sizes itself from BannerSize.
        this.unitId = unitId;
    }

    /** 替身没有关闭按钮，只收下 */
    public void setAllowShowCloseBtn(boolean allow) {
    }

    /** 替身不轮播，只收下 */
    public void setRefreshTime(int seconds) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /** 在主线程回 onLoadSuccessed、onLogImpression；无填充回 onLoadFailed */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (released || listener == null) {
                return;
            }
            if (MBridgeSDK.noFill.contains(unitId)) {
                listener.onLoadFailed("no fill: " + unitId);
                return;
            }
            listener.onLoadSuccessed();
            listener.onLogImpression();
        });
    }

    public void release() {
        released = true;
    }
}
