/*
 * Holds identifying strings for an app, its channel, user and device in a mutable bean; each
 * getter returns whatever its setter last stored, with no checks or conversion, so every field but
 * platform reads back as null until set.
 */
package com.mellador.unionsdk.ad;

/**
 * App information
 */
public class AppInfo {
    // AppKey
    private String appKey;
    // 渠道
    private String channelId;
    // 用户ID
    private String userId;
    // 设备ID
    private String deviceId;
    // OS版本
    private String osVersion;
    // IMEI
    private String imei;
    // MAC
    private String mac;
    // Android ID
    private String androidId;
    /**
     * Starts as "Android" on construction, so it is the only field with a value before any setter
     * runs.
     */
    private String platform = "Android";
    /**
     * Like the three fields below, stays null until its setter is called; nothing in this class
     * reads these values from the running app.
     */
    private String sdkVersion;
    private String packageName;
    private String appVersion;
    private String appName;

    public String getAppKey() {
        return appKey;
    }

    /**
     * Setters accept any value, including null or empty strings, and overwrite the previous one
     * without recording which fields were ever set.
     */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * Replaces the "Android" default; passing null leaves getPlatform returning null rather than
     * restoring the default.
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Overwrites any earlier name, so a later call with null clears it.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }
}
