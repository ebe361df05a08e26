/*
 * Static typed wrappers around one SharedPreferences file named after the app's package, plus the
 * key names stored there. Writes use commit, so each put writes to disk synchronously on the
 * calling thread.
 */
package com.mellador.unionsdk.utils;

import android.content.SharedPreferences;

public class PrefsStore {

    public static final String plansCache              = "PLANS_CACHE";
    public static final String configCache             = "CONFIG_CACHE";

    public static final String countTimeDaily          = "COUNT_TIME_DAILY";
    public static final String countTimeTotal          = "COUNT_TIME_TOTAL";

    public static final String realNameAuth            = "REAL_NAME_AUTH";
    public static final String userIdentified          = "USER_IDENTIFIED";
    public static final String authUserName            = "AUTH_USER_NAME";
    public static final String privacyKey              = "PRIVACY_KEY";

    /**
     * Requires Utils.setContext to have been called first; with a null context this throws
     * NullPointerException. Mode 0 is MODE_PRIVATE, so only this app reads the file.
     */
    private static SharedPreferences getPrefs() {
        return Utils.getContext().getSharedPreferences(Utils.getContext().getPackageName(), 0);
    }

    public static void putLong(String key, long data) {
        // The boolean result of commit is ignored, so the caller never learns of a failed write.
        getPrefs().edit().putLong(key, data).commit();
    }

    public static void putString(String key, String data) {
        getPrefs().edit().putString(key, data).commit();
    }

    public static String getString(String key, String defValue) {
        // Returns defValue when the key is absent; a key stored with another type makes the getter
        // throw ClassCastException.
        return getPrefs().getString(key, defValue);
    }

    public static boolean getBoolean(String key,
                                      boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean data) {
        getPrefs().edit().putBoolean(key, data).commit();
    }

    public static long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return getPrefs().getFloat(key, defValue);
    }

    public static void putFloat(String key, float data) {
        getPrefs().edit().putFloat(key, data).commit();
    }

    public static void putInt(String key, int data) {
        getPrefs().edit().putInt(key, data).commit();
    }

    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }
}
