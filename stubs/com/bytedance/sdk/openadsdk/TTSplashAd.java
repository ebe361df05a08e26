// 替身：穿山甲（Pangle）开屏广告，一个普通 View，只含本项目调用的成员
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTSplashAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final View view;
    private AdInteractionListener listener;

    TTSplashAd(Context context) {
        this.view = new View(context);
        // 开屏画成橙色
        view.setBackgroundColor(0xFFFB8C00);
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** 取开屏 View 即展示：在主线程回 onAdShow，再回 onAdTimeOver */
    public View getSplashView() {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdShow(view, 1);
            listener.onAdTimeOver();
        });
        return view;
    }
}
