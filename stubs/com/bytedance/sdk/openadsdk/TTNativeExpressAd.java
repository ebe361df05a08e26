// 替身：穿山甲（Pangle）模板广告（banner、信息流），一个普通 View，只含本项目调用的成员
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TTNativeExpressAd {
    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final View view;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.view = new View(context);
        this.slot = slot;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /** 替身的广告没有不感兴趣的词 */
    public List<FilterWord> getFilterWords() {
        return new ArrayList<>();
    }

    /** 替身没有关闭按钮，弹窗只收下 */
    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
    }

    /** 在主线程回 onRenderSuccess（期望大小），再回 onAdShow */
    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
            listener.onAdShow(view, 1);
        });
    }

    public void destroy() {
    }
}
