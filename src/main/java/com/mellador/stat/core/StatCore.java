/*
 * Contract for starting the SDK, reporting users and events, and forwarding activity lifecycle
 * calls; DefaultStatCore implements it.
 */
package com.mellador.stat.core;

import android.content.Context;

public interface StatCore {

    void start(String appName, String version, String channel, int time_interval);

    void setUid(String uid);

    void reportUser();

    void reportEvents();

    void onResume(Context context);

    void onPause(Context context);

    void onStop();

}
