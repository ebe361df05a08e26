/*
 * Keeps a single loading dialog for the whole process and shows a fixed loading layout over the
 * activity that GameActivityBridge currently returns. show() builds the dialog again when that
 * activity has changed and reuses it otherwise. dismiss() hides it.
 */
package com.mellador.common.utils;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.mellador.common.R;

public class LoadingDialog {
    private AlertDialog dialog;

    /**
     * Holder idiom: the JVM creates the instance when getInstance first loads this class, which
     * makes the lazy creation thread-safe.
     */
    private static final class InstanceHolder {
        private static final LoadingDialog instance = new LoadingDialog();
    }

    public static LoadingDialog getInstance() {
        return LoadingDialog.InstanceHolder.instance;
    }
    private LoadingDialog() {
    }

    public void show() {
        if (GameActivityBridge.getActivity() == null) {
            return;
        }
        // Calling show() while the dialog is already showing does nothing.
        if (dialog != null && dialog.isShowing()) return;
        //Activity 换过时重新创建，旧的对话框属于已销毁的 Activity
        if (dialog == null || dialog.getOwnerActivity() != GameActivityBridge.getActivity()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(GameActivityBridge.getActivity());
            View view = LayoutInflater.from(GameActivityBridge.getActivity()).inflate(R.layout.utils_loading, null);
            builder.setView(view);
            dialog = builder.create();
            dialog.setOwnerActivity(GameActivityBridge.getActivity());
            // The transparent window background means only the inflated layout's own drawing is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
