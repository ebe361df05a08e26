/*
 * Loads the game's ad and statistics setup from the JSON asset UnionConfig.json and starts both
 * services from it. init parses the asset with Gson into a Config kept in the eager singleton,
 * gives Utils the application context and, if it has none, the activity, pre-initialises StatSdk
 * with the device id, and then hands AdController a SdkConfig built from the same Config.
 * SdkConfig copies each ad platform's section of Config into flat fields, and turns each position
 * list into an array. If the asset cannot be opened or parsed, init stops after printing the stack
 * trace, so statistics and ads are not started. getConfig returns null until an init call has
 * parsed the file.
 */
package com.mellador.unionsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.mellador.stat.StatSdk;
import com.mellador.unionsdk.ad.AdController;
import com.mellador.unionsdk.callback.UnionAdCallback;
import com.mellador.unionsdk.model.Config;
import com.mellador.unionsdk.model.PosInfo;
import com.mellador.unionsdk.utils.Utils;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.io.InputStreamReader;
import java.util.List;

/**
 * 聚合SDK入口：读取 assets/UnionConfig.json，启动统计与广告
 */
public class UnionSdkUtils {
    /**
     * Created when the class loads, so every getInstance call returns this same object.
     */
    private static final UnionSdkUtils instance = new UnionSdkUtils();
    /**
     * Bound to the main looper, so work posted through getMainHandler runs on the UI thread
     * whichever thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Config config;
    private UnionAdCallback unionAdCallback;

    public static UnionSdkUtils getInstance() {
        return instance;
    }

    /**
     * 初始化，游戏的 Activity 启动时调用
     */
    public void init(Activity activity) {
        // try-with-resources closes the reader, and with it the asset stream, on both the normal
        // and the exception path.
        try (InputStreamReader reader = new InputStreamReader(activity.getAssets().open("UnionConfig.json"))) {
            config = new Gson().fromJson(reader, Config.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Utils.setContext(activity.getApplicationContext());
        // An activity Utils already knows is kept; this activity is stored only when findAct
        // returns null.
        if (Utils.findAct() == null) {
            Utils.setActivity(activity);
        }
        StatSdk.getInstance(activity.getApplicationContext()).preInit(90, DeviceConfig.getDeviceId(activity));
        // Runs last, after Utils has its context and activity and StatSdk has been
        // pre-initialised.
        AdController.init(activity, new SdkConfig(config));
    }

    public Config getConfig() {
        return config;
    }

    public UnionAdCallback getUnionAdCallback() {
        return unionAdCallback;
    }

    public void setUnionAdCallback(UnionAdCallback unionAdCallback) {
        this.unionAdCallback = unionAdCallback;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * 广告配置：各平台的 AppId 与广告位
     */
    public static class SdkConfig {
        /**
         * Taken from unionSdkAppId at construction; final, so it can only be read through
         * getGameKey.
         */
        private final String gameKey;
        public String csjAppId, csjAppName, gdtAppId, mtgAppId, mtgAppKey, ksAppId, ksAppName;
        public Config.CustomSize customSize, backupCustomSize;
        public PosInfo[] csjBanner, csjSplash, csjRewardVideo, csjInterstitial, csjFeed;
        public PosInfo[] gdtBanner, gdtSplash, gdtRewardVideo, gdtInterstitial, gdtFeed;
        public PosInfo[] mtgBanner, mtgRewardVideo, mtgInterstitial;
        public PosInfo[] ksRewardVideo, ksInterstitial;

        /**
         * Package-private, so only this package builds one. A platform section that is null in
         * Config leaves all of that platform's fields null, and inside a present section a missing
         * list becomes a null array, not an empty one.
         */
        SdkConfig(Config config) {
            gameKey = config.unionSdkAppId;
            customSize = config.feedConfig;
            backupCustomSize = config.bannerSize;
            if (config.csj != null) {
                csjAppId = config.csj.appId;
                csjAppName = config.csj.appName;
                csjBanner = array(config.csj.banner);
                csjSplash = array(config.csj.splash);
                csjRewardVideo = array(config.csj.rewardVideo);
                csjInterstitial = array(config.csj.interstitial);
                csjFeed = array(config.csj.feed);
            }
            if (config.gdt != null) {
                gdtAppId = config.gdt.appId;
                gdtBanner = array(config.gdt.banner);
                gdtSplash = array(config.gdt.splash);
                gdtRewardVideo = array(config.gdt.rewardVideo);
                gdtInterstitial = array(config.gdt.interstitial);
                gdtFeed = array(config.gdt.feed);
            }
            if (config.mtg != null) {
                mtgAppId = config.mtg.appId;
                mtgAppKey = config.mtg.appKey;
                mtgBanner = array(config.mtg.banner);
                mtgRewardVideo = array(config.mtg.rewardVideo);
                mtgInterstitial = array(config.mtg.interstitial);
            }
            if (config.ks != null) {
                ksAppId = config.ks.appId;
                ksAppName = config.ks.appName;
                ksRewardVideo = array(config.ks.rewardVideo);
                ksInterstitial = array(config.ks.interstitial);
            }
        }

        /**
         * Keeps null distinct from empty: a null list gives null, an empty list gives a
         * zero-length array, and a list of two PosInfo gives a length-2 array in the same order.
         */
        private static PosInfo[] array(List<PosInfo> list) {
            return list == null ? null : list.toArray(new PosInfo[0]);
        }

        public String getGameKey() {
            return gameKey;
        }

        /**
         * These setters let app ids and names be replaced after construction; the position arrays
         * have no setters.
         */
        public void setCsjAppId(String csjAppId) {
            this.csjAppId = csjAppId;
        }

        public void setCsjAppName(String csjAppName) {
            this.csjAppName = csjAppName;
        }

        public void setGdtAppId(String gdtAppId) {
            this.gdtAppId = gdtAppId;
        }

        public void setKsAppId(String ksAppId) {
            this.ksAppId = ksAppId;
        }

        public void setKsAppName(String ksAppName) {
            this.ksAppName = ksAppName;
        }

        /**
         * The mtg id and key are always replaced together.
         */
        public void setMtgAppIdAndKey(String mtgAppId, String mtgAppKey) {
            this.mtgAppId = mtgAppId;
            this.mtgAppKey = mtgAppKey;
        }
    }
}
