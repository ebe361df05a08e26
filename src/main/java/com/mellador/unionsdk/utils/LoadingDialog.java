package com.mellador.unionsdk.utils;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;

import com.mellador.unionsdk.R;

public class LoadingDialog {

    private static final class LoadingDialogHolder {

        private static final LoadingDialog INSTANCE = new LoadingDialog();
    }

    public static LoadingDialog getInstance() {

        return LoadingDialogHolder.INSTANCE;
    }

    private LoadingDialog() {
    }

    private AlertDialog dialog;

    public void show() {
        showDialog(true);
    }

    public void showDialog(boolean isCancel) {

        if (Utils.getActivity() == null) {
            return;
        }

        if (dialog != null && dialog.isShowing()) {
            return;
        }

        //Activity 换过时重新创建，旧的对话框属于已销毁的 Activity
        if (dialog == null || dialog.getOwnerActivity() != Utils.getActivity()) {
            dialog = new AlertDialog.Builder(Utils.getActivity())
                    .setView(LayoutInflater.from(Utils.getActivity()).inflate(R.layout.loading, null))
                    .setCancelable(isCancel)
                    .create();
            dialog.setOwnerActivity(Utils.getActivity());
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
