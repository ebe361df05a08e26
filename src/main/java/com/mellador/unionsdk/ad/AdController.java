/*
 * Sets up and shows ads for one game. A singleton built by init starts a background HandlerThread
 * and asks a server whether this device is blocked. If the device is not blocked, or the reply is
 * empty, it fetches the game's JSON config, caches it in preferences, and falls back to the cached
 * copy when the fetch returns nothing. The parsed config is delivered on the main handler, copies
 * non-empty per-platform app IDs into the SDK config and hands the game to AdManager. A second
 * callback parses plans and picks a current plan; the show methods then choose csj or gdt per ad
 * type, through fixed queues (planType 1) or a limit-and-repelling-time rotation (planType 2).
 * Without plans, or when multiPos is 1, every show and hide call is passed to AdManager.
 */
package com.mellador.unionsdk.ad;

import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mellador.httplib.okhttp.ServerAddress;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.mellador.stat.core.StatAgent;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.Plan;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.CallbackNames;
import com.mellador.unionsdk.utils.Logger;
import com.mellador.unionsdk.utils.MainHandler;
import com.mellador.unionsdk.utils.NetworkUtils;
import com.mellador.unionsdk.utils.PrefsStore;
import com.mellador.unionsdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class AdController {
    /**
     * Set only by init while it is null, and cleared by release.
     */
    private static AdController instance;

    /**
     * Later calls are ignored while an instance exists, even with a different config; the game key
     * comes from sdkConfig.
     */
    public static void init(Context ctx, UnionSdkUtils.SdkConfig sdkConfig) {
        if (instance == null) {
            String gameKey = sdkConfig.getGameKey();
            instance = new AdController(ctx,gameKey,sdkConfig);
        }
    }
    public static AdController getInstance() {
        return instance;
    }

    /**
     * Clears the singleton and quits this instance's worker looper, so a later init builds a new
     * controller with its own thread.
     */
    public void release() {
        instance = null;
        workHandler.getLooper().quit();
    }

    public interface GameConfigListener {
        void onGameLoaded(Game game);
    }

    /**
     * The game key is appended as the JSON file name, so each game fetches its own config.
     */
    private String getGameConfigUrl() {
        return ServerAddress.of(context, "https://cdn.example/union_sdk/v1.1/pro/game/"+gameKey+".json");
    }

    private String getPlanUrl() {
        return "https://cdn.example/union_sdk/pro/union_ad_plans.json";
    }

    private interface ConfigCallback {
        void onConfigLoaded(String json);
        void onPlansLoaded(String gameJson, String plansJson);
    }

    /**
     * Sends the device id, the given app name (the constructor passes the game key) and the
     * platform as request parameters, and returns the raw response string, which the constructor
     * parses.
     */
    private String queryIsBlocked(String deviceId, String app_name, String platform) {
        HashMap<String, String> params = new HashMap<>();
        params.put("open_id", deviceId);
        params.put("app_name", app_name);
        params.put("platform_name", platform);
        return NetworkUtils.getInstance().requestWithParams(ServerAddress.of(context, "https://api.example/common/user_op/is_bl_opi"), params);
    }

    // Fetches the game config; falls back to the cached copy when the request returns nothing.
    private void loadConfig(ConfigCallback cb) {
        // The cache key is fixed, so the device keeps one cached config whatever the game key.
        String cache_key = "CONFIG_CACHE";
        String configUrl = getGameConfigUrl();
        String gameJson = NetworkUtils.getInstance().request(configUrl);
        // A fresh non-empty response overwrites the cache before it is delivered.
        if(!TextUtils.isEmpty(gameJson)){
            PrefsStore.putString(cache_key,gameJson);
        }
        // Posting to the main handler makes onConfigLoaded run on that thread, not on the worker
        // thread doing the network call.
        if(!TextUtils.isEmpty(gameJson)){
            UnionSdkUtils.getInstance().getMainHandler().post(() -> cb.onConfigLoaded(gameJson));
        }
        else{
            // If both the request and the cache are empty, nothing is posted and no callback
            // fires.
            if(!TextUtils.isEmpty(PrefsStore.getString(cache_key,""))){
                UnionSdkUtils.getInstance().getMainHandler().post(() -> cb.onConfigLoaded(PrefsStore.getString(cache_key,"")));
            }
        }
    }

    /**
     * AdManager setup and the worker thread both happen before the game-key check, so they run
     * even when the key is empty; in that case context, gameKey and sdkConfig stay null and no
     * config is fetched.
     */
    private AdController(Context ctx, String gameKey, UnionSdkUtils.SdkConfig sdkConfig) {
        AdManager adManager = AdManager.getInstance();
        adManager.setupConfig(ctx,sdkConfig);
        // workHandler is an instance field, so it is always null here and each new controller
        // starts its own thread.
        if (workHandler == null) {
            HandlerThread thread = new HandlerThread("AdvUtils");
            thread.start();
            workHandler = new MainHandler(thread.getLooper());
        }
        if (TextUtils.isEmpty(gameKey)) {
            return;
        }
        this.gameKey = gameKey;
        this.context = ctx;
        this.sdkConfig = sdkConfig;
        // Runs on the worker thread because the block query and config request block until they
        // return.
        workHandler.post((new Runnable() {
            @Override
            public void run() {
                try {
                    String deviceId = DeviceConfig.getDeviceId(Utils.getContext());
                    String platform = UnionSdkUtils.getInstance().getConfig().UMChannel;
                    String resp = queryIsBlocked(deviceId,gameKey, platform);
                    // An empty block reply is treated as not blocked: the config still loads and
                    // setNoAd is not called.
                    if(TextUtils.isEmpty(resp)){
                        loadConfig(configCallback);
                        return;
                    }
                    // A reply without a "data" object or an "is_block" boolean throws; the
                    // exception is caught below, so neither setNoAd nor the config load happens.
                    JSONObject json = new JSONObject(resp);
                    JSONObject data = json.getJSONObject("data");
                    boolean isBlocked = data.getBoolean("is_block");
                    // The block flag reaches AdManager before any config load, and a blocked
                    // device never fetches the config.
                    AdManager.getInstance().setNoAd(isBlocked);
                    if(!isBlocked){
                        loadConfig(configCallback);
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }));
    }

    /**
     * Handler on the background looper that the constructor starts; release quits that looper.
     */
    private MainHandler workHandler;
    private String gameKey;
    /**
     * game, plans and currentPlan are filled by configCallback; while plans is null, every show
     * and hide method passes the call to AdManager.
     */
    private Game game;
    private List<Plan> plans;
    private Plan currentPlan;
    private Context context;
    private UnionSdkUtils.SdkConfig sdkConfig;
    /**
     * csjAdapter and gdtAdapter are assigned only in onPlansLoaded when multiPos is 0 and the
     * matching app id is non-empty.
     */
    private com.mellador.unionsdk.callback.AdSource csjAdapter;
    private com.mellador.unionsdk.callback.AdSource mtgAdapter;
    private com.mellador.unionsdk.callback.AdSource gdtAdapter;


    private ConfigCallback configCallback = new ConfigCallback() {
        @Override
        public void onConfigLoaded(String game_json) {
            try {
                // The stat event is stored before the empty check, so it is recorded even when no
                // config is parsed.
                StatAgent.storeEvent("ad_appid","获取下发配置-广告AppID",null);
                Gson gson = new Gson();
                if(TextUtils.isEmpty(game_json)){
                    return;
                }
                game = gson.fromJson(game_json, Game.class);
                // Only non-empty values overwrite sdkConfig, and the mtg key is copied together
                // with the mtg app id only when that id is non-empty. updateAdSdks runs before
                // AdManager.init, so the SDKs receive the new IDs first.
                if(sdkConfig!=null){
                    if(!TextUtils.isEmpty(game.platformConfig.csjAppId)){
                        sdkConfig.setCsjAppId(game.platformConfig.csjAppId);
                    }
                    if(!TextUtils.isEmpty(game.platformConfig.csjAppName)){
                        sdkConfig.setCsjAppName(game.platformConfig.csjAppName);
                    }
                    if(!TextUtils.isEmpty(game.platformConfig.gdtAppId)){
                        sdkConfig.setGdtAppId(game.platformConfig.gdtAppId);
                    }
                    if(!TextUtils.isEmpty(game.platformConfig.ksAppId)){
                        sdkConfig.setKsAppId(game.platformConfig.ksAppId);
                    }
                    if(!TextUtils.isEmpty(game.platformConfig.ksAppName)){
                        sdkConfig.setKsAppName(game.platformConfig.ksAppName);
                    }
                    if(!TextUtils.isEmpty(game.platformConfig.mtgAppId)){
                        sdkConfig.setMtgAppIdAndKey(game.platformConfig.mtgAppId,game.platformConfig.mtgAppKey);
                    }
                    AdManager.getInstance().updateAdSdks(context,sdkConfig);
                }
                AdManager.getInstance().init(context,game);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        public void onPlansLoaded(String game_json, String planJson) {
            try {
                Gson gson = new Gson();
                // Both strings are required; if either is empty, nothing changes and no success
                // callback is sent.
                if(TextUtils.isEmpty(game_json) || TextUtils.isEmpty(planJson)){
                    return;
                }
                game = gson.fromJson(game_json, Game.class);
                plans = new ArrayList<>();
                // planJson must be a top-level JSON array, and each element is turned into a Plan.
                JsonArray jsonArray = (new JsonParser().parse(planJson))
                        .getAsJsonArray();
                for (Iterator<JsonElement> it = jsonArray.iterator();it.hasNext();){
                    JsonElement element = it.next();
                    Plan o = gson.fromJson(element, Plan.class);
                    plans.add(o);
                }
                // When multiPos is 0, this controller builds its own adapters. When it is 1,
                // AdManager takes the plans and the method returns early, skipping the success log
                // and dispatch below. Any other value skips both branches but still dispatches
                // success.
                if (game != null && plans != null && plans.size() > 0) {
                    if (game.multiPos == 0) {
                        if (!TextUtils.isEmpty(sdkConfig.gdtAppId)) {
                            gdtAdapter = new GdtAdController(context, sdkConfig.gdtAppId, sdkConfig.gdtBanner, sdkConfig.gdtSplash, sdkConfig.gdtRewardVideo, sdkConfig.gdtInterstitial, showCallback);
                        }
                        if (!TextUtils.isEmpty(sdkConfig.csjAppId)) {
                            csjAdapter = new AbstractAdController(context, sdkConfig.csjAppId, sdkConfig.csjAppName, sdkConfig.csjBanner, sdkConfig.csjSplash, sdkConfig.csjRewardVideo, sdkConfig.csjInterstitial, sdkConfig.csjFeed, showCallback);
                        }
                        // currentPlan becomes the plan whose id equals game.planId; if none
                        // matches, it keeps its earlier value (null at first) and selection uses
                        // the csj/gdt alternation.
                        for (Plan plan : plans) {
                            if (plan.id == game.planId) {
                                currentPlan = plan;
                                break;
                            }
                        }
                        // planType 1: each platform's "sort" entries give its positions in a fixed queue
                        if (currentPlan != null && currentPlan.planType == 1) {
                            LinkedList<AdPlatform> platforms = new LinkedList<>();
                            for (Platform platform : currentPlan.platforms) {
                                if (platform.type == AdPlatform.gdt.getValue()) {
                                    // LinkedList.add inserts and shifts later entries, so each
                                    // position must not exceed the list's size at that moment. For
                                    // example, gdt sort "1,2" then csj sort "3": add(0) gives
                                    // [gdt], add(1) gives [gdt,gdt], add(2) gives [gdt,gdt,csj]. A
                                    // position too large, or a non-numeric entry, throws and is
                                    // caught below, leaving the queues unset. Platform types other
                                    // than gdt and csj add nothing.
                                    String[] arrays = platform.sort.split(",");
                                    if(arrays.length>0){
                                        for(int i=0;i<arrays.length;i++){
                                            platforms.add(Integer.parseInt(arrays[i])-1,AdPlatform.gdt);
                                        }
                                    }
                                } else if (platform.type == AdPlatform.csj.getValue()) {
                                    String[] arrays = platform.sort.split(",");
                                    if(arrays.length>0){
                                        for(int i=0;i<arrays.length;i++){
                                            platforms.add(Integer.parseInt(arrays[i])-1,AdPlatform.csj);
                                        }
                                    }

                                }
                            }
                            // Each ad type gets its own copy, so taking from one type's queue does
                            // not consume another's.
                            platformQueues.put(AdType.banner, new LinkedList<AdPlatform>(platforms));
                            platformQueues.put(AdType.splash, new LinkedList<AdPlatform>(platforms));
                            platformQueues.put(AdType.interstitial, new LinkedList<AdPlatform>(platforms));
                            platformQueues.put(AdType.rewardVideo, new LinkedList<AdPlatform>(platforms));
                            platformQueues.put(AdType.feed, new LinkedList<AdPlatform>(platforms));
                        }
                    }
                    else if (game.multiPos == 1) {
                        AdManager.getInstance().initWithPlans(context, game,plans);
                        return;
                    }
                }
                // Reached for multiPos 0 and for any value other than 1, after any adapters and
                // queues are built.
                Logger.logMessage(logTag,"初始化完成");
                Utils.dispatchCallback(CallbackNames.unionSdkInitSuccess);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };


    private void onPlatformSelected(AdType adType,AdPlatform platform) {
    }

    /**
     * Each ad type carries an int code from getValue; the maps in this class are keyed by the enum
     * itself, not by that code.
     */
    public enum AdType {
        banner(4), splash(3), interstitial(2), rewardVideo(1), feed(5);

        private final int value;

        private AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * getValue is compared with Platform.type from the plan JSON; only gdt and csj are matched,
     * and selection maps any other type to csj.
     */
    public enum AdPlatform {
        gdt(1), csj(2), mtg(3), ks(4);

        private final int value;

        private AdPlatform(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * Static, so it outlives release and applies to any later instance.
     */
    public static GameConfigListener gameListener;

    public static void setGameListener(GameConfigListener listener) {
        gameListener = listener;
    }

    public interface ShowListener {
        public void onShown(AdType type);
    }

    /**
     * Passed to both adapters; records each show time in seconds per ad type, and the planType 2
     * repelling check in selectPlatform reads it.
     */
    private ShowListener showCallback = new ShowListener() {
        @Override
        public void onShown(AdType type) {
            lastShowTime.put(type, System.currentTimeMillis() / 1000L);
        }
    };

    /**
     * Platforms chosen so far per ad type; they are appended and never removed here, so each
     * platform's limit caps how often it is chosen for that type over the controller's life.
     */
    private HashMap<AdType, LinkedList<Platform>> platformHistory = new HashMap<>();
    /**
     * Index in currentPlan.platforms of the last platform chosen for each ad type in planType 2.
     */
    private HashMap<AdType, Integer> lastPlatformIndex = new HashMap<>();
    private HashMap<AdType, Long> lastShowTime = new HashMap<>();

    /**
     * planType 1 queues per ad type, taken from the head by selectPlatform.
     */
    private HashMap<AdType, LinkedList<AdPlatform>> platformQueues = new HashMap<>();

    /**
     * Counts by type, not by entry, so two plan entries of the same type share one count against
     * each one's limit.
     */
    private int countSameType(Platform plat, List<Platform> history) {
        int ret = 0;
        for (Platform p : history) {
            if (p.type == plat.type) {
                ret++;
            }
        }
        return ret;
    }

    private HashMap<AdType,Integer> fallbackIndex = new HashMap<>();
    private AdPlatform fallbackPlatform;

    // Without a plan, alternates csj/gdt; with a plan, cycles through the plan's platforms per ad type.
    private AdPlatform pickFallbackPlatform(AdType adType) {
        if (currentPlan == null) {
            // fallbackPlatform is one field shared by all ad types, so successive calls give csj,
            // gdt, csj and so on across types, starting with csj.
            if (fallbackPlatform == null || fallbackPlatform != AdPlatform.csj) {
                fallbackPlatform = AdPlatform.csj;
            } else {
                fallbackPlatform = AdPlatform.gdt;
            }
            return fallbackPlatform;
        }
        else {
            // With three plan platforms, the first call for a type uses index 0 and later calls go
            // 1, 2, 0, and so on, tracked separately per ad type. An empty platforms list would
            // make get(0) throw.
            if(fallbackIndex.containsKey(adType)){
                int index = fallbackIndex.get(adType);
                index = index+1;
                if(index>=currentPlan.platforms.size()){
                    index = 0;
                }
                Platform plat = currentPlan.platforms.get(index);
                // Any type other than gdt is treated as csj.
                AdPlatform platform = (plat.type==AdPlatform.gdt.getValue()?AdPlatform.gdt:AdPlatform.csj);
                fallbackIndex.put(adType,index);
                return platform;
            }
            else{
                int index = 0;
                Platform plat = currentPlan.platforms.get(index);
                AdPlatform platform = (plat.type==AdPlatform.gdt.getValue()?AdPlatform.gdt:AdPlatform.csj);
                fallbackIndex.put(adType,index);
                return platform;
            }
        }
    }

    /**
     * Returns csj or gdt for the ad type. planType 1 takes the head of that type's queue, planType
     * 2 rotates under limits and repelling times, and every other case uses pickFallbackPlatform.
     */
    private AdPlatform selectPlatform(AdType adType) {
        if (currentPlan == null) {
            return pickFallbackPlatform(adType);
        }
        if (currentPlan.planType == 1) {
            // Once a type's queue is used up, every later call for that type takes the fallback
            // rotation.
            if (platformQueues.get(adType).size() == 0) {
                return pickFallbackPlatform(adType);
            }
            AdPlatform platform =  platformQueues.get(adType).getFirst();
            platformQueues.get(adType).removeFirst();
            return platform;
        } else if (currentPlan.planType == 2) {
            // planType 2: rotate platforms, respecting each platform's limit and repelling time
            if (!platformHistory.containsKey(adType)) {
                // The first call for a type takes the first plan platform, starts its history at
                // index 0 and stamps the show time.
                Platform plat = currentPlan.platforms.get(0);
                AdPlatform platform = (currentPlan.platforms.get(0).type == AdPlatform.gdt.getValue() ? AdPlatform.gdt : AdPlatform.csj);
                LinkedList<Platform> history = new LinkedList<Platform>();
                history.addLast(plat);
                platformHistory.put(adType,history);
                lastShowTime.put(adType, System.currentTimeMillis()/1000L);
                lastPlatformIndex.put(adType, 0);
                return platform;
            } else {
                Platform plat = null;
                LinkedList<Platform> history = platformHistory.get(adType);
                int index = lastPlatformIndex.get(adType);
                Platform last = history.getLast();
                long now = System.currentTimeMillis() / 1000L;
                long lastShow = lastShowTime.containsKey(adType) ? lastShowTime.get(adType) : 0L;
                // Both values are in seconds; the repelling time of the last chosen platform sets
                // the window. Inside the window, the search starts at the next index and wraps
                // around, skipping platforms that reached their limit. Example: platforms [gdt
                // limit 2, csj limit 1], last index 0, history [gdt], last show 5s ago with
                // repellingTime 30: index 1 is csj with count 0 < 1, so csj is chosen and the
                // index becomes 1.
                if (now - lastShow < last.repellingTime) {
                    index = index + 1;
                    if (index >= currentPlan.platforms.size()) {
                        index = 0;
                    }
                    // The loop stops on returning to the last index, which is tried on its own
                    // just below.
                    while (index != lastPlatformIndex.get(adType)) {
                        plat = currentPlan.platforms.get(index);
                        if (countSameType(plat, history) < plat.limit) {
                            AdPlatform platform = (plat.type == AdPlatform.gdt.getValue() ? AdPlatform.gdt : AdPlatform.csj);
                            history.add(plat);
                            platformHistory.put(adType,history);
                            lastPlatformIndex.put(adType,index);
                            lastShowTime.put(adType,System.currentTimeMillis()/1000L);
                            return platform;
                        }
                        index = index + 1;
                        if (index >= currentPlan.platforms.size()) {
                            index = 0;
                        }
                    }
                    // After the loop, index always equals the last index, so the last platform is
                    // the final candidate; if it too is at its limit, the method falls through to
                    // the fallback.
                    if (index == lastPlatformIndex.get(adType)) {
                        plat = currentPlan.platforms.get(index);
                        if (countSameType(plat, history) < plat.limit) {
                            AdPlatform platform = (plat.type == AdPlatform.gdt.getValue() ? AdPlatform.gdt : AdPlatform.csj);
                            history.add(plat);
                            platformHistory.put(adType,history);
                            lastPlatformIndex.put(adType,index);
                            lastShowTime.put(adType,System.currentTimeMillis()/1000L);
                            return platform;
                        }
                    }
                } else {
                    // Outside the window, the scan restarts from index 0 and the first platform
                    // under its limit wins, so earlier-listed platforms are preferred again.
                    for (int i = 0; i < currentPlan.platforms.size(); i++) {
                        plat = currentPlan.platforms.get(i);
                        if (countSameType(plat, history) < plat.limit) {
                            AdPlatform platform = (plat.type == AdPlatform.gdt.getValue() ? AdPlatform.gdt : AdPlatform.csj);
                            history.add(plat);
                            platformHistory.put(adType,history);
                            lastPlatformIndex.put(adType,i);
                            lastShowTime.put(adType,System.currentTimeMillis()/1000L);
                            return platform;
                        }
                    }
                }
            }
        }
        // Reached when planType is neither 1 nor 2, or when no planType 2 platform is under its
        // limit.
        return pickFallbackPlatform(adType);
    }

    private static String logTag = AdController.class.getName();

    /**
     * game.multiPos is read only when plans is non-null. The local path needs onPlansLoaded to
     * have built the adapter for the chosen platform and passes it a null argument.
     */
    public void showBanner() {
        if(plans==null || game.multiPos==1){
            AdManager.getInstance().requestBanner(AdManager.getInstance().getPosId(AdType.banner));
            return;
        }
        AdPlatform platform = selectPlatform(AdType.banner);
        Logger.logMessage(logTag,"banner show, platform："+ platform.name());
        onPlatformSelected(AdType.banner,platform);
        if (platform == AdPlatform.csj) {
            csjAdapter.showBanner(null);
        } else {
            gdtAdapter.showBanner(null);
        }
    }

    /**
     * Same routing as showBanner, for the splash type and its own selection state.
     */
    public void showSplash() {
        if(plans==null || game.multiPos==1){
            AdManager.getInstance().requestSplash(AdManager.getInstance().getPosId(AdType.splash));
            return;
        }
        AdPlatform platform = selectPlatform(AdType.splash);
        Logger.logMessage(logTag,"splash show, platform："+ platform.name());
        onPlatformSelected(AdType.splash,platform);
        if (platform == AdPlatform.csj) {
            csjAdapter.showSplash(null);
        } else {
            gdtAdapter.showSplash(null);
        }
    }

    /**
     * Same routing as showBanner, for reward video.
     */
    public void showRewardVideo() {
        if(plans==null || game.multiPos==1){
            AdManager.getInstance().requestRewardVideo(AdManager.getInstance().getPosId(AdType.rewardVideo));
            return;
        }
        AdPlatform platform = selectPlatform(AdType.rewardVideo);
        Logger.logMessage(logTag,"rewardVideo show, platform："+ platform.name());
        onPlatformSelected(AdType.rewardVideo,platform);
        if (platform == AdPlatform.csj) {
            csjAdapter.showRewardVideo(null);
        } else {
            gdtAdapter.showRewardVideo(null);
        }
    }

    /**
     * Same routing as showBanner, for interstitial.
     */
    public void showInterstitial() {
        if(plans==null || game.multiPos==1){
            AdManager.getInstance().requestInterstitial(AdManager.getInstance().getPosId(AdType.interstitial));
            return;
        }
        AdPlatform platform = selectPlatform(AdType.interstitial);
        Logger.logMessage(logTag,"interstitial show, platform："+ platform.name());
        onPlatformSelected(AdType.interstitial,platform);
        if (platform == AdPlatform.csj) {
            csjAdapter.showInterstitial(null);
        } else {
            gdtAdapter.showInterstitial(null);
        }
    }

    /**
     * Hides on both adapters, since selection may have shown the banner on either.
     */
    public void hideBanner() {
        if(plans==null || game.multiPos==1){
            AdManager.getInstance().hideBanner(AdManager.getInstance().getPosId(AdType.banner));
            return;
        }
        if (csjAdapter != null) {
            csjAdapter.hideBanner();
        }
        if (gdtAdapter != null) {
            gdtAdapter.hideBanner();
        }
    }

    /**
     * Has no AdManager path; only the csj adapter is touched, with a size of 0 by 0.
     */
    public void refreshBanner() {
        if (csjAdapter != null) {
            csjAdapter.setBannerSize(null, 0, 0);
        }

    }

    /**
     * Only the csj adapter is resized; gdt banners are left as they are.
     */
    public void setBannerSize(int width, int height) {
        if (csjAdapter != null) {
            csjAdapter.setBannerSize(null, width, height);
        }
    }

    /**
     * Only the csj adapter's ads are destroyed.
     */
    public void releaseCsjAd() {
        if (csjAdapter != null) {
            csjAdapter.destroyAllAds();
        }
    }

    /**
     * The delay reaches AdManager only on the delegated path; the local-adapter path shows right
     * away and ignores delayMs.
     */
    public void showBannerDelayed(long delayMs) {
        if(plans==null || game.multiPos==1){
            AdManager.getInstance().requestBanner(delayMs);
            return;
        }
        AdPlatform platform = selectPlatform(AdType.banner);
        Logger.logMessage(logTag,"banner show, platform："+ platform.name());
        onPlatformSelected(AdType.banner,platform);
        if (platform == AdPlatform.csj) {
            csjAdapter.showBanner(null);
        } else {
            gdtAdapter.showBanner(null);
        }
    }

    /**
     * Like showBannerDelayed: delayMs is used only when the call is passed to AdManager.
     */
    public void showSplashDelayed(long delayMs) {
        if(plans==null || game.multiPos==1){
            AdManager.getInstance().requestSplash(delayMs);
            return;
        }
        AdPlatform platform = selectPlatform(AdType.splash);
        Logger.logMessage(logTag,"splash show, platform："+ platform.name());
        onPlatformSelected(AdType.splash,platform);
        if (platform == AdPlatform.csj) {
            csjAdapter.showSplash(null);
        } else {
            gdtAdapter.showSplash(null);
        }
    }

    /**
     * Like showBannerDelayed, for reward video; the local path ignores the delay.
     */
    public void showRewardVideoDelayed(long delayMs) {
        if(plans==null || game.multiPos==1){
            AdManager.getInstance().requestRewardVideo(delayMs);
            return;
        }
        AdPlatform platform = selectPlatform(AdType.rewardVideo);
        Logger.logMessage(logTag,"rewardVideo show, platform："+ platform.name());
        onPlatformSelected(AdType.rewardVideo,platform);
        if (platform == AdPlatform.csj) {
            csjAdapter.showRewardVideo(null);
        } else {
            gdtAdapter.showRewardVideo(null);
        }
    }

    /**
     * Like showBannerDelayed, for interstitial; the local path ignores the delay.
     */
    public void showInterstitialDelayed(long delayMs) {
        if(plans==null || game.multiPos==1){
            AdManager.getInstance().requestInterstitial(delayMs);
            return;
        }
        AdPlatform platform = selectPlatform(AdType.interstitial);
        Logger.logMessage(logTag,"interstitial show, platform："+ platform.name());
        onPlatformSelected(AdType.interstitial,platform);
        if (platform == AdPlatform.csj) {
            csjAdapter.showInterstitial(null);
        } else {
            gdtAdapter.showInterstitial(null);
        }
    }

    /**
     * The delegated path passes the delay to AdManager.hideBanner; the local path hides on both
     * adapters at once.
     */
    public void hideBannerDelayed(long delayMs) {
        if(plans==null || game.multiPos==1){
            AdManager.getInstance().hideBanner(delayMs);
            return;
        }
        if (csjAdapter != null) {
            csjAdapter.hideBanner();
        }
        if(gdtAdapter!=null){
            gdtAdapter.hideBanner();
        }
    }

    /**
     * The delegated path calls AdManager.requestFeed with the delay, not a banner request; the
     * local path resets the csj banner size to 0 by 0.
     */
    public void refreshBannerDelayed(long delayMs) {
        if(plans==null || game.multiPos==1){
            AdManager.getInstance().requestFeed(delayMs);
            return;
        }
        if (csjAdapter != null) {
            csjAdapter.setBannerSize(null, 0, 0);
        }

    }

    /**
     * The delegated path passes the delay and size to AdManager.requestFeed; the local path
     * resizes only the csj banner.
     */
    public void setBannerSizeDelayed(long delayMs,int width, int height) {
        if(plans==null || game.multiPos==1){
            AdManager.getInstance().requestFeed(delayMs,width,height);
            return;
        }
        if (csjAdapter != null) {
            csjAdapter.setBannerSize(null, width, height);
        }
    }

    /**
     * The delegated path calls AdManager.hideFeed with the delay; the local path destroys all csj
     * ads right away.
     */
    public void releaseCsjAdDelayed(long delayMs) {
        if(plans==null || game.multiPos==1){
            AdManager.getInstance().hideFeed(delayMs);
            return;
        }
        if (csjAdapter != null) {
            csjAdapter.destroyAllAds();
        }
    }
}
