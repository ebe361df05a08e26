/*
 * Answers whether an Intent carries a given platform action, such as screen, battery, boot or
 * connectivity broadcasts, through one lazily created shared instance. Every isX method funnels
 * into matchesAction, which compares the intent's action string exactly, so a null intent or an
 * intent without an action yields false. The enabled flag is only stored and returned here;
 * nothing in this class reads it.
 */
package com.mellador.stat.core;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import java.util.Set;

public class IntentMatcher {
    private static IntentMatcher instance = null;
    private boolean enabled;

    /**
     * Synchronized so that concurrent first calls create exactly one instance.
     */
    public static synchronized IntentMatcher getInstance() {
        if (instance == null)
            instance = new IntentMatcher();
        return instance;

    }

    private IntentMatcher() {

    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Static, unlike the matchers, and it also rejects an empty action string.
     */
    public static boolean hasAction(Intent intent){
        return intent != null && !TextUtils.isEmpty(intent.getAction());
    }


    public boolean isMainAction(Intent intent) {
        return matchesAction(intent, Intent.ACTION_MAIN);
    }

    public boolean isViewAction(Intent intent) {
        return matchesAction(intent, Intent.ACTION_VIEW);
    }

    public boolean isSearchAction(Intent intent) {
        return matchesAction(intent, Intent.ACTION_SEARCH);
    }

    public boolean isWebSearchAction(Intent intent) {
        return matchesAction(intent, Intent.ACTION_WEB_SEARCH);
    }

    public boolean isDateChanged(Intent intent) {
        return matchesAction(intent, Intent.ACTION_DATE_CHANGED);
    }

    public boolean isUserPresent(Intent intent) {
        return matchesAction(intent, Intent.ACTION_USER_PRESENT);
    }

    public boolean isScreenOn(Intent intent) {
        return matchesAction(intent, Intent.ACTION_SCREEN_ON);
    }

    public boolean isScreenOff(Intent intent) {
        return matchesAction(intent, Intent.ACTION_SCREEN_OFF);
    }

    public boolean isStorageLow(Intent intent) {
        return matchesAction(intent, Intent.ACTION_DEVICE_STORAGE_LOW);
    }

    public boolean isCloseSystemDialogs(Intent intent) {
        return matchesAction(intent, Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public boolean isBatteryChanged(Intent intent) {
        return matchesAction(intent, Intent.ACTION_BATTERY_CHANGED);
    }

    public boolean isHeadsetPlug(Intent intent) {
        return matchesAction(intent, Intent.ACTION_HEADSET_PLUG);
    }

    public boolean isBootCompleted(Intent intent) {
        return matchesAction(intent, Intent.ACTION_BOOT_COMPLETED);
    }

    public boolean isConnectivityChange(Intent intent) {
        return matchesAction(intent, ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /**
     * Exact, case-sensitive equality with no prefix or pattern matching; a null on either side
     * returns false instead of throwing.
     */
    private boolean matchesAction(Intent intent, String action) {
        String intentAction = getAction(intent);
        return intentAction != null && action != null &&
                intentAction.equals(action);
    }

    private static String getAction(Intent intent) {
        String result = null;
        if (intent != null) {
            result = intent.getAction();
        }
        return result;
    }

    /**
     * Returns false when the intent is null or has no categories, because getCategories then
     * yields null.
     */
    private static boolean hasCategory(Intent intent,
                                       String category) {
        Set<String> categories = getCategories(intent);
        return categories != null &&
                category != null &&
                categories.contains(category);
    }

    private static Set<String> getCategories(Intent intent) {
        Set<String> result = null;
        if (intent != null) {
            result = intent.getCategories();
        }
        return result;
    }

}
