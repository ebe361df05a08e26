/*
 * Sends library log lines to Android's Log under one tag taken from the class name, but only after
 * setLogEnable(true); each call joins title and message into one string.
 */
package com.mellador.httplib.okhttp;

import android.util.Log;

/**
 * OK HTTP Log 管理类
 */
public class AdnLog {
    /**
     * Starts false, so nothing is logged until enabled.
     */
    static private boolean DEBUG ;//是否开发者模式
    private static String TAG = AdnLog.class.getName();

    public static void setLogEnable(boolean isDebugMode){
        DEBUG = isDebugMode;
    }

    public static void e(String title,String msg) {
        try {
            if (DEBUG) Log.e(TAG, "tag:" + title + ",msg:" + msg);
        } catch (Exception e) {
            //闪退忽略
        }
    }

    public static void v(String title,String msg) {
        try {
            if (DEBUG) Log.v(TAG, "tag:" + title + ",msg:" + msg);
        } catch (Exception e) {
            //闪退忽略
        }
    }

}
