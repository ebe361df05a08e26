/*
 * Runs a repeating tick on the main looper. schedule posts a delayed message carrying this timer;
 * when the handler receives it, it recomputes the interval, calls the listener's onTimeout and
 * posts the next message. The interval comes from the constructor but is kept in static fields
 * shared by all instances. Near midnight the delay can shrink so that a tick lands just after the
 * date changes, and updateInterval then stores a daily activity event.
 */
package com.mellador.stat.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;

import androidx.annotation.Nullable;

public class RefreshTimer {
    private static final int MSG_REFRESH = 1;
    private static long DEFAULT_INTERVAL_MS = 90 * 1000L;
    private static long intervalMs = DEFAULT_INTERVAL_MS;
    /**
     * Each calling thread gets its own Handler on the main looper, and removeMessages only reaches
     * messages posted through the same Handler, so cancel and schedule must run on the same
     * thread.
     */
    private static ThreadLocal<Handler> handler = new ThreadLocal<Handler>() {

        @Nullable
        @Override
        protected Handler initialValue() {
            return createHandler();
        }

        @Nullable
        protected Handler createHandler() {
            return (new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_REFRESH) {
                        RefreshTimer timer = (RefreshTimer) msg.obj;
                        if (timer != null) {
                            timer.updateInterval();
                            timer.notifyListener();
                            timer.schedule();
                        }
                    }
                }
            });
        }
    };
    private int lastMonthDay = 0;
    private DefaultStatCore listener;

    public RefreshTimer(DefaultStatCore listener, int time_interval) {
        this.listener = listener;
        // Overwrites the shared default for every timer, e.g. a time_interval of 120 gives 120000
        // ms.
        DEFAULT_INTERVAL_MS = time_interval * 1000L;
        intervalMs = DEFAULT_INTERVAL_MS;
    }

    public void refresh() {
        updateInterval();
        cancel();
        schedule();
    }

    public void cancel() {
        handler.get().removeMessages(MSG_REFRESH);
    }

    private void updateInterval() {
        Time time = new Time();
        time.setToNow();
        // lastMonthDay starts at 0, so the first call only records the day, and a later tick on a
        // different day stores the event.
        if (lastMonthDay > 0 && time.monthDay != lastMonthDay) {//检测到日期已经改变
            StatAgent.storeEvent("user_login", "活跃用户统计", null);
        }

        lastMonthDay = time.monthDay;

        int hour = time.hour;
        int minute = time.minute;
        if (hour == 23 ) {
            // Minutes left until one minute past midnight, e.g. at 23:50 (60-50+1)*60000 = 660000
            // ms. It replaces only a longer interval such as 3600000, so the next tick falls just
            // after the date change.
            long longTime = (60 - minute + 1) * 60 * 1000L;
            if (longTime < intervalMs)
                intervalMs = longTime;
        } else if (intervalMs != DEFAULT_INTERVAL_MS) {
            intervalMs = DEFAULT_INTERVAL_MS;
        }

    }

    private void schedule() {
        Message message = handler.get().obtainMessage(MSG_REFRESH, this);
        handler.get().sendMessageDelayed(message, intervalMs);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onTimeout();
        }
    }
}
