/*
 * Starts and drives usage statistics through a StatCore, after reading an app name, a channel and
 * a version name from a bundled JSON asset, the manifest meta-data and the package info.
 * getInstance builds one shared object with a DefaultStatCore, and preInit starts the core only
 * when all three values are non-empty. The static initialized flag and static core are shared by
 * instance and static methods: sendRightNow, onResume and onPause do nothing until preInit has
 * succeeded, and release stops the core and clears the flag again.
 */
package com.mellador.stat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mellador.stat.core.DefaultStatCore;
import com.mellador.stat.core.StatCore;
import com.mellador.stat.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class StatSdk {

    private Context context;

    /**
     * Volatile so that the unlocked first check in getInstance sees a fully constructed object.
     */
    private volatile static StatSdk instance;

    private static boolean initialized;

    /**
     * Static and set by the constructor, so the static lifecycle methods can reach the core
     * without holding the instance.
     */
    private static StatCore core;

    private StatSdk(Context context, StatCore core) {
        this.context = context;
        StatSdk.core = core;
    }

    /**
     * 立即发送统计数据
     */
    public void sendRightNow() {
        if (initialized && core != null) {
            Log.e("立即发送==============");
            core.reportEvents();
        }
    }

    /**
     * 获取BMS的统计是否初始化成功
     */
    public boolean isInit() {
        return initialized;
    }

    /**
     * 初始化BMS的统计
     */
    public void preInit(int time_interval, String PhoneNumber) {
        String config = "";
        try {
            // A missing asset throws, leaving config empty, so both values fall back to manifest
            // meta-data below.
            config = readStream(context.getAssets().open("UnionConfig.json"));
        } catch (Exception e) {
            // 没有配置文件时从 meta-data 读取
        }

        String bmsName = "";
        String channel = "";
        String VersionName = "";
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject json = new JSONObject(config);
                // getString throws when a key is absent; if bmsAppName is missing, UMChannel is
                // not read either and both values come from meta-data.
                bmsName = json.getString("bmsAppName");
                channel = json.getString("UMChannel");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            VersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 版本名为空时初始化失败
        }

        // Meta-data is only a fallback: a channel from the asset wins over UM_CHANNEL.
        if (TextUtils.isEmpty(channel)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    channel = appInfo.metaData.getString("UM_CHANNEL");
                }
            } catch (Exception e) {
                // 读取失败时渠道保持为空
            }
        }

        if (TextUtils.isEmpty(bmsName)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    bmsName = appInfo.metaData.getString("BMS_APP_NAME");
                }
            } catch (Exception e) {
                // 读取失败时应用名保持为空
            }
        }

        // All three values are required, so an asset that gives only bmsAppName still succeeds if
        // the manifest supplies UM_CHANNEL and the package has a versionName.
        if (!TextUtils.isEmpty(bmsName) && !TextUtils.isEmpty(channel) && !TextUtils.isEmpty(VersionName)) {
            core.start(bmsName, VersionName, channel, time_interval);
            core.setUid(PhoneNumber);
            initialized = true;
            // Called after initialized is set, since onResume ignores the core while the flag is
            // false.
            onResume(context);
            Log.e("初始化BMS统计成功");
        } else {
            Log.e("初始化BMS统计失败");
        }
    }

    /**
     * 初始化(手机号)
     *
     * @param phoneNumber 手机号
     */
    public void init(String phoneNumber) {
        // Unlike the other entry points, this does not check initialized, so it reports the user
        // even before preInit succeeds.
        if (core != null) {
            core.setUid(phoneNumber);
            core.reportUser();
        }
    }

    private String readStream(InputStream is) throws IOException {
        String line = "";
        // Uses the platform default charset; lines are joined without line breaks, which JSON
        // parsing does not need.
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        StringBuffer sb = new StringBuffer("");
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            // Closing the BufferedReader also closes the asset stream beneath it.
            br.close();
        }
        return sb.toString();
    }

    public static void onResume(Context context) {
        Log.e("bms stat....onResume,===" + initialized);
        if (initialized && core != null) {
            core.onResume(context);
        }
    }

    public static void onPause(Context context) {
        Log.e("bms stat....onPause,===" + initialized);
        if (initialized && core != null) {
            core.onPause(context);
        }
    }

    /**
     * 获取StatSdk实例
     */
    public static StatSdk getInstance(Context context) {
        if (instance == null) {
            synchronized (StatSdk.class) {
                // The second check under the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new StatSdk(context, new DefaultStatCore(context));
                }
            }
        }
        return instance;
    }

    public void testSingletonReflect() {
        android.util.Log.e("statSdk", "testSingletonReflect");
    }

    /**
     * 释放BMS统计的数据
     */
    public static void release() {
        if (core != null) {
            core.onStop();
            // Keeps the core object, so sendRightNow, onResume and onPause become no-ops until
            // preInit sets the flag again.
            initialized = false;
        }
    }
}
