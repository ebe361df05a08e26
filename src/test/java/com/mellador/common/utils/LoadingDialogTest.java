/*
 * Shows and dismisses the LoadingDialog singleton over whichever activity GameActivityBridge
 * currently holds, and checks that the dialog's view is a bare ProgressBar. After setActivity
 * switches to a new activity, the next show must be owned by that activity, so the singleton
 * follows the bridge rather than the first activity it saw.
 */
package com.mellador.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void showsLoadingLayoutOverBridgeActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameActivityBridge.setActivity(activity);

        LoadingDialog.getInstance().show();
        // getLatestDialog returns the most recently created dialog, and the cast expects
        // LoadingDialog to build an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getView() instanceof ProgressBar);

        LoadingDialog.getInstance().dismiss();
        assertFalse(dialog.isShowing());

        // 游戏的 Activity 重建后，对话框显示在新的 Activity 上
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        GameActivityBridge.setActivity(recreated);
        LoadingDialog.getInstance().show();
        // The owner must be the recreated activity, not the one used for the first show.
        assertSame(recreated, ShadowDialog.getLatestDialog().getOwnerActivity());
    }
}
