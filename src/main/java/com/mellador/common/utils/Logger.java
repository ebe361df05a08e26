/*
 * Writes tagged messages to Logcat at error level and passes the same text to the listener when
 * one is set; setEnabled(false) silences both.
 */
package com.mellador.common.utils;

import android.util.Log;

/**
 * 打印日志
 */
public class Logger {

    private static String tag = "UnionSdk";
    private static boolean enabled = true;
    public static MessageListener listener;

    public static void setListener(Logger.MessageListener listener) {
        Logger.listener = listener;
    }

    public static void setEnabled(boolean enabled_) {
        enabled = enabled_;
    }

    private static boolean getEnabled() {
        return enabled;
    }

    /**
     * 打印日志
     */
    public static void log(String name, String msg) {
        // Exceptions thrown from Log or from the listener are caught and printed, so they do not
        // reach the caller.
        try {
            if (getEnabled()) {
                Log.e(tag, "tag : " + name + ", msg : " + msg);
                if (listener != null) {
                    listener.onMessage("tag : " + name + ", msg : " + msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public interface MessageListener {
        void onMessage(String msg);
    }
}
