/*
 * Writes tagged messages to logcat at error level when logging is on, and forwards the same text
 * to an optional listener.
 */
package com.mellador.unionsdk.utils;

import android.util.Log;

import com.mellador.unionsdk.UnionSdkUtils;

public class Logger {
    public static LogListener listener;
    private static String tag = "UnionSdk";
    private static boolean enabled;

    public interface LogListener{
        void onLog(String log);
    }

    public static void setListener(LogListener listener) {
        Logger.listener = listener;
    }

    public static void setEnabled(boolean enable){
        enabled=enable;
    }

    private static boolean isLogEnabled() {
        // Once the SDK config exists, a logEnable value of 1 decides; before that, the flag set
        // through setEnabled is used.
        return UnionSdkUtils.getInstance().getConfig()!=null ? (UnionSdkUtils.getInstance().getConfig().logEnable == 1) : enabled;
    }

    public static void logMessage(String msgTag, String message) {
        // Any exception raised here is printed and not passed to the caller.
        try {
            if (isLogEnabled()) {
                Log.e(tag, "tag : " + msgTag + ", msg : " + message);
                if (listener != null) {
                    listener.onLog("tag : " + msgTag + ", msg : " + message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
