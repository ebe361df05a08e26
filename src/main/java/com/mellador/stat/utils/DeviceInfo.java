/*
 * Static lookups of device identifiers. IMEI and MAC fall back to an empty string when the system
 * call throws, while serial and advertising id are read without a guard.
 */
package com.mellador.stat.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息，取不到时为空
 */
public class DeviceInfo {

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null from getDeviceId is returned as is, unlike getMac, which turns null into an
            // empty string.
            return tm.getDeviceId();
        } catch (Exception e) {
            // 没有权限
            return "";
        }
    }

    public static String getMac(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSerial() {
        return Build.SERIAL;
    }

    /**
     * 广告标识，系统提供时才有
     */
    public static String getIdfa(Context context) {
        // Settings.Secure.getString gives null when no advertising_id value is stored.
        return Settings.Secure.getString(context.getContentResolver(), "advertising_id");
    }
}
