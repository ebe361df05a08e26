/*
 * Wraps an activity's Window.Callback in a dynamic proxy driven by WindowCallbackHandler. The
 * check is that Back is caught and shown as a quit-confirmation dialog, while other callbacks
 * still reach the activity. install() takes the window's current callback before replacing it, and
 * the handler forwards to that callback. The first Back is cancelled through the positive button,
 * leaving the activity running. The second is confirmed through the negative button, which
 * finishes the activity.
 */
package com.mellador.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class WindowCallbackHandlerTest {

    public static class GameActivity extends Activity {
        /**
         * Counts the onWindowFocusChanged calls forwarded through the proxy.
         */
        int focusChanges;

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            focusChanges++;
        }
    }

    private static Window.Callback install(Activity activity) {
        Window window = activity.getWindow();
        // The handler receives the activity and the original callback, and it forwards calls to
        // that callback.
        Window.Callback proxy = (Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class[]{Window.Callback.class}, new WindowCallbackHandler(activity, window.getCallback()));
        window.setCallback(proxy);
        return proxy;
    }

    private static AlertDialog pressBack(Window.Callback callback) {
        // true means the handler consumed the down event itself instead of forwarding it.
        assertTrue(callback.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("即将退出游戏", shadowOf(dialog).getMessage());
        return dialog;
    }

    @Test
    public void backAsksBeforeFinishingOtherCallsPassThrough() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Window.Callback callback = install(activity);

        callback.onWindowFocusChanged(true);
        assertEquals(1, activity.focusChanges);

        AlertDialog dialog = pressBack(callback);
        // Here the positive button carries the cancel label and the negative button the confirm
        // label.
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dismiss after the click runs on the main looper, so idle runs it before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        dialog = pressBack(callback);
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm button finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
