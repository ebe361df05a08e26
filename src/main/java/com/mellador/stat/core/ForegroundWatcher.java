/*
 * Turns foreground and background notices plus screen broadcasts into timer commands on a
 * ForegroundMonitor. Foreground starts the timer, background and screen-off stop it, and screen-on
 * or user-present restart it. startWatching registers one receiver, and stopWatching unregisters
 * it from the stored context.
 */
package com.mellador.stat.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 前后台与亮屏、灭屏监听，控制上报定时器
 */
public class ForegroundWatcher {

    public interface ForegroundMonitor {
        void startTimer();

        void restartTimer();

        void stopTimer();
    }

    private ForegroundMonitor monitor;
    private Context context;
    private BroadcastReceiver receiver;

    public ForegroundWatcher(ForegroundMonitor monitor) {
        this.monitor = monitor;
    }

    public void onForeground(Context context) {
        monitor.startTimer();
    }

    public void onBackground(Context context) {
        monitor.stopTimer();
    }

    public void startWatching(Context context) {
        // A second call while a receiver is registered returns at once. So the receiver is never
        // registered twice, and the first context is kept for unregistering.
        if (receiver != null)
            return;
        this.context = context;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                IntentMatcher matcher = IntentMatcher.getInstance();
                // Screen-off is checked first. An intent that matches none of the three checks
                // leaves the timer alone.
                if (matcher.isScreenOff(intent)) {
                    monitor.stopTimer();
                } else if (matcher.isScreenOn(intent) || matcher.isUserPresent(intent)) {
                    monitor.restartTimer();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
    }

    public void stopWatching() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the field lets a later startWatching register again. Calling stopWatching
            // when nothing is registered does nothing.
            receiver = null;
        }
    }
}
