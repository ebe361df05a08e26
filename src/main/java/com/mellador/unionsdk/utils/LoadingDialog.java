/*
 * Shows one shared loading dialog on the activity held by Utils. The dialog is rebuilt when that
 * activity changes and reused otherwise.
 */
package com.mellador.unionsdk.utils;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;

import com.mellador.unionsdk.R;

public class LoadingDialog {

    /**
     * Holder idiom: the instance is created lazily, and thread-safely, when getInstance first
     * loads this class.
     */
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

    public void showDialog(boolean cancelable) {

        // With no activity set there is nothing to attach a dialog to, so the call does nothing.
        if (Utils.getActivity() == null) {
            return;
        }

        if (dialog != null && dialog.isShowing()) {
            return;
        }

        if (dialog == null || dialog.getOwnerActivity() != Utils.getActivity()) { //换了 Activity 则重建
            dialog = new AlertDialog.Builder(Utils.getActivity())
                    .setView(LayoutInflater.from(Utils.getActivity()).inflate(R.layout.loading, null))
                    .setCancelable(cancelable)
                    .create();
            dialog.setOwnerActivity(Utils.getActivity());
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Applied on every call because a reused dialog keeps the cancelable flag it was built
        // with.
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
