/*
 * Writes stat messages to logcat at error level under the tag StatSdk.
 */
package com.mellador.stat.utils;

/**
 * 统计日志
 */
public class Log {
    private static final String TAG = "StatSdk";

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
