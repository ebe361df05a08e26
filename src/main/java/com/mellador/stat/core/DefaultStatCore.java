/*
 * Coordinates the statistics SDK. start configures the HTTP client host and logging, initializes
 * StatAgent's storage and clock, and creates a RefreshTimer and a ForegroundWatcher, both held in
 * static fields shared by every instance. Lifecycle callbacks drive both: onResume reschedules the
 * timer and marks the app as in the foreground, while onPause and onStop cancel the timer. Each
 * timer tick calls back onTimeout, which uploads stored events through OpReporter and deletes them
 * only after the server reports success; reportUser sends device details through UserReporter.
 * Both uploads do nothing while appName or uid is empty, so start and setUid must run first.
 */
package com.mellador.stat.core;

import android.content.Context;
import android.text.TextUtils;

import com.mellador.httplib.okhttp.AdnLog;
import com.mellador.httplib.okhttp.FailResponse;
import com.mellador.httplib.okhttp.OkHttp;
import com.mellador.httplib.okhttp.Result;
import com.mellador.httplib.okhttp.ServerAddress;
import com.mellador.httplib.okhttp.SuccessResponse;
import com.mellador.stat.model.Event;
import com.mellador.stat.storage.EventStorage;
import com.mellador.stat.utils.Log;

import java.util.List;

public class DefaultStatCore implements ForegroundWatcher.ForegroundMonitor, StatCore {
    /**
     * Static, so a uid set through any instance is seen by all instances.
     */
    private static String uid;
    private static RefreshTimer refreshTimer;
    private static ForegroundWatcher foregroundWatcher;
    private Context context;
    private String appName;
    private String version;
    private String channel;


    public DefaultStatCore(Context context) {
        this.context = context;
    }

    @Override
    public void start(String appName, String version, String channel, int time_interval) {
        this.appName = appName;
        this.version = version;
        this.channel = channel;


        OkHttp.getInstance().setHost("", ServerAddress.of(context, "https://api.example"));
        AdnLog.setLogEnable(true);

        StatAgent.init(context);

        // The interval is given in seconds and RefreshTimer converts it to milliseconds, e.g. 60
        // becomes 60000.
        refreshTimer = new RefreshTimer(this, time_interval);
        foregroundWatcher = new ForegroundWatcher(this);
    }

    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void reportEvents() {
        if (!(TextUtils.isEmpty(appName) || TextUtils.isEmpty(uid))) {
            // The captured list is reused in onSuccess, so only the events actually sent are
            // deleted; events written during the request stay for a later tick.
            final List<Event> events = EventStorage.getInstance(context).getReader().readEvents();
            if (events != null && events.size() > 0) {
                new OpReporter(
                        new Result() {
                            @Override
                            public void onSuccess(SuccessResponse response) {
                                if (events != null && events.size() > 0) {
                                    EventStorage.getInstance(context).getWriter().delete(events);
                                }
                            }

                            // On failure nothing is deleted, so the same events remain stored and
                            // can be sent on a later tick.
                            @Override
                            public void onFail(FailResponse response) {
                            }
                        },
                        appName,
                        version,
                        channel,
                        uid,
                        events);
            }
        }
    }

    /**
     * 上报用户信息
     */
    @Override
    public void reportUser() {
        if (!(TextUtils.isEmpty(appName) || TextUtils.isEmpty(uid)))
            new UserReporter(
                    new Result() {
                        @Override
                        public void onFail(FailResponse response) {
                        }

                        @Override
                        public void onSuccess(SuccessResponse response) {
                        }
                    },
                    appName,
                    version,
                    channel,
                    uid,
                    context);
    }

    @Override
    public void startTimer() {
        if (refreshTimer != null)
            refreshTimer.refresh();
    }

    @Override
    public void restartTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.refresh();
        }
    }

    @Override
    public void stopTimer() {
        if (refreshTimer != null)
            refreshTimer.cancel();

    }

    @Override
    public void onResume(Context context) {
        // The argument only gates the call; the watcher receives the context held since
        // construction.
        if (context == null)
            return;

        // refresh drops any pending tick and starts a new full interval, so resuming pushes back
        // the next upload.
        if (refreshTimer != null)
            refreshTimer.refresh();

        if (foregroundWatcher != null)
            foregroundWatcher.onForeground(this.context);

        if (foregroundWatcher != null) {
            foregroundWatcher.startWatching(this.context);
        }
    }


    @Override
    public void onPause(Context context) {
        if (context == null)
            return;

        if (foregroundWatcher != null) {
            foregroundWatcher.onBackground(this.context);
        }

        if (refreshTimer != null)
            refreshTimer.cancel();

    }

    @Override
    public void onStop() {
        if (foregroundWatcher != null) {
            foregroundWatcher.stopWatching();
        }
        if (refreshTimer != null)
            refreshTimer.cancel();
    }

    /**
     * Called from RefreshTimer's handler on the main looper, once per tick.
     */
    public void onTimeout() {
        Log.e("");
        reportEvents();
    }
}
