// 替身：穿山甲（Pangle）模板广告（banner、信息流），一个按期望大小定大小的纯色 View（横幅蓝色，信息流绿色），带关闭按钮，只含本项目调用的成员
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TTNativeExpressAd {
    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final FrameLayout view;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;
    private TTDislikeDialogAbstract dislikeDialog;

    TTNativeExpressAd(Context context, AdSlot slot, int color) {
        this.slot = slot;
        float density = context.getResources().getDisplayMetrics().density;
        view = new FrameLayout(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(Math.round(slot.expressWidth * density), Math.round(slot.expressHeight * density)));
        view.setBackgroundColor(color);
        // 右上角的关闭按钮：点开不感兴趣弹窗，按下时变深
        TextView close = new TextView(context);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setPadding(Math.round(6 * density), Math.round(2 * density), Math.round(6 * density), Math.round(2 * density));
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFF212121));
        states.addState(new int[0], new ColorDrawable(0xFF616161));
        close.setBackground(states);
        close.setOnClickListener(v -> dislikeDialog.show());
        view.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /** 测试给的不感兴趣的词 */
    public List<FilterWord> getFilterWords() {
        return new ArrayList<>(TTAdSdk.filterWords);
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        this.dislikeDialog = dialog;
    }

    /** 在主线程回 onRenderSuccess（期望大小），再回 onAdShow */
    public void render() {
        // This stub never calls onRenderFail; Pangle reports a failed render through it.
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
            listener.onAdShow(view, 1);
        });
    }

    /**
     * Empty in this stub; Pangle's destroy releases the ad.
     */
    public void destroy() {
    }
}
