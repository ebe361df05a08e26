/*
 * Coordinates ad loading and display across up to four SDK wrappers (csjAd, gdtAd, mtgAd, ksAd)
 * for five ad types numbered 1 to 5, named in getAdTypeName. setupConfig creates the wrappers and
 * the background handler, works out feed sizes and builds per-type fallback platform lists. init
 * or initWithPlans then registers ad positions (posInfos) with tiered platform hierarchies and
 * gives each one an AdWaterfallLoader. Each requestX method stores an AdTimeoutTask in
 * pendingRequests and posts it on the handler. fetchX then asks pickPlatform for a platform that
 * already has ads cached, or falls back to the position's loader, and showXAd hands a
 * TimedAdTracker to the chosen wrapper. Tracker callbacks update the per-platform counters that
 * the next pickPlatform reads, and setupConfig must run before any request because it is the only
 * place the handler is created.
 */
package com.mellador.unionsdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.ad.AdController.AdType;
import com.mellador.unionsdk.callback.AdSource;
import com.mellador.unionsdk.callback.PlatformListener;
import com.mellador.unionsdk.model.AdModel;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.Plan;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.model.PosInfo;
import com.mellador.unionsdk.utils.CallbackNames;
import com.mellador.unionsdk.utils.LoadingDialog;
import com.mellador.unionsdk.utils.Logger;
import com.mellador.unionsdk.utils.UmengEventReporter;
import com.mellador.unionsdk.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Process-wide single instance reached through getInstance; the private constructor does nothing,
 * so every field stays empty or null until setupConfig and init or initWithPlans run.
 */
public class AdManager {

    /**
     * The log tag comes from AdController's class name, not this class.
     */
    private static String tag = AdController.class.getName();
    /**
     * Bound to the looper of the HandlerThread started in setupConfig, so timeout tasks run off
     * the main thread while ad display is posted to the main handler.
     */
    private AdHandler handler;
    /**
     * Milliseconds before a reward video, interstitial or feed request times out.
     */
    public static final long shortTimeout = 4000L;
    /**
     * Milliseconds before a banner or splash request times out.
     */
    public static final long longTimeout = 10000L;
    /**
     * Only requestRewardVideo checks this flag; when it is true that method shows a toast and
     * returns before any timeout is registered.
     */
    private boolean noAd;
    private String unitName;
    /**
     * Feed size in pixels, worked out in setupConfig from customSize or the first csjFeed entry,
     * and passed to feed loads in dispatchAd.
     */
    private float sizeWidth = 0f;
    private float sizeHeight = 0f;
    /**
     * Fallback size from backupCustomSize; this class only stores it and exposes it through
     * getters.
     */
    private float altWidth = 0f;
    private float altHeight = 0f;
    /**
     * Each wrapper stays null until its app id (and, for mtg and ks, a second key) is configured,
     * so every use below null-checks it first.
     */
    private AdSource csjAd;
    private AdSource gdtAd;
    private AdSource mtgAd;
    private AdSource ksAd;
    /**
     * Platforms whose full set of config position arrays is present, built in csj, gdt, mtg, ks
     * order by setupConfig.
     */
    private AdController.AdPlatform[] platforms;
    private UnionSdkUtils.SdkConfig config;
    /**
     * Keyed by position id. Only positions with hierarchies are stored, so pickPlatform treats any
     * other id as having no platform.
     */
    private HashMap<Long, Game.PosInfo> posInfos = new HashMap<>();
    /**
     * One waterfall loader per entry in posInfos, created by initCaches and used when no cached ad
     * is found.
     */
    private HashMap<Long, AdWaterfallLoader> caches = new HashMap<>();
    /**
     * Per ad type, the platforms that have both a posId and a posName configured, index-aligned
     * with platformListByType.
     */
    private HashMap<Integer, AdController.AdPlatform[]> platformsByType = new HashMap<>();
    /**
     * Round-robin cursor per ad type, advanced by nextPlatform.
     */
    private HashMap<Integer, Integer> indexByType = new HashMap<>();
    private HashMap<Integer, List<Platform>> platformListByType = new HashMap<>();
    private Game game;
    private List<Plan> plans;
    /**
     * Platform whose banner is on screen. Set by showBannerAd, read and cleared by hideBanner, and
     * its accumulated show time is reset through listener.
     */
    private Platform bannerPlatform;
    private Platform feedPlatform;
    /**
     * At most one timeout task per position id. While an entry exists, repeat requests for that id
     * return at once. The entry is removed on show, timeout or hide.
     */
    private HashMap<Long, AdTimeoutTask> pendingRequests = new HashMap<>();
    /**
     * Set by requestBanner and cleared by hideBanner, so a banner whose loader finishes after
     * hideBanner is not shown.
     */
    private boolean requesting = false;

    /**
     * Callback handed to the wrapper SDKs so they can reset the accumulated display time of the
     * current banner or feed platform.
     */
    public interface AdListener {
        void onRefresh(boolean isFeed);

        void resetShowTime(boolean isFeed);
    }

    /**
     * Passed to the csj, gdt and mtg wrappers when they are constructed. onRefresh does nothing
     * beyond resetting the show time.
     */
    private AdListener listener = new AdListener() {
        @Override
        public void onRefresh(boolean isFeed) {
            resetShowTime(isFeed);
        }

        @Override
        public void resetShowTime(boolean isFeed) {
            // isFeed selects feedPlatform, otherwise bannerPlatform. A null current platform means
            // nothing is shown, so there is nothing to reset.
            if (isFeed) {
                if (feedPlatform != null) {
                    feedPlatform.countAdShowTime = 0;
                }
            } else {
                if (bannerPlatform != null) {
                    bannerPlatform.countAdShowTime = 0;
                }
            }

        }
    };

    /**
     * Re-creates each existing wrapper's layouts. setupConfig calls it last, and pauseAll is its
     * counterpart.
     */
    private void resumeAll() {
        if (csjAd != null) {
            ((BaseAdController) csjAd).setupLayouts();
        }

        if (gdtAd != null) {
            ((BaseAdController) gdtAd).setupLayouts();
        }

        if (mtgAd != null) {
            ((BaseAdController) mtgAd).setupLayouts();
        }
        if (ksAd != null) {
            ((KsAdProvider) ksAd).setupLayouts();
        }
    }

    /**
     * Takes each game position that already carries hierarchies, with no plan lookup. If two
     * positions share an id, the later one replaces the earlier.
     */
    public void init(Context ctx, Game game) {
        this.game = game;
        // 构造缓存
        for (Game.PosInfo posInfo : game.posInfo) {
            // Positions with null or empty hierarchies are left out of posInfos, so no loader is
            // built for them and requests for them get no picked platform.
            if(posInfo.hierarchies != null && posInfo.hierarchies.size() > 0){
                posInfos.put(posInfo.id, posInfo);
            }
        }
        // Must follow the loop, since initCaches builds one loader per entry already in posInfos.
        initCaches();

        // Announces the loaded game to any registered listener, then sends the init-success
        // callback to the host.
        if (AdController.gameListener != null) {
            AdController.gameListener.onGameLoaded(game);
        }
        Utils.dispatchCallback(CallbackNames.unionSdkInitSuccess);
        Logger.logMessage(tag, "初始化完成");
    }

    public boolean getNoAd() {
        return noAd;
    }

    public void setNoAd(boolean noAd) {
        this.noAd = noAd;
    }

    /**
     * Builds each position's hierarchies from its plan, turning every plan platform into a
     * concrete Platform that carries the position's posId, posName and prices.
     */
    public void initWithPlans(Context ctx, Game game, List<Plan> plans) {
        this.plans = plans;
        this.game = game;
        // 构造缓存
        for (Game.PosInfo posInfo : game.posInfo) {
            // Positions without posIds cannot fill any platform and are skipped.
            if(posInfo.posIds == null || posInfo.posIds.size() <= 0){
                continue;
            }
            // A position whose planId matches no plan is treated as invalid and skipped; with
            // plans null or empty, every position is skipped.
            Plan plan = findPlan(posInfo.planId);
            if (plan == null) {
                // 无效的广告位
                continue;
            }
            // Only plans with multiHierarchy == 1 are used. Any other value leaves the position
            // out of posInfos entirely.
            if (plan.multiHierarchy == 1) {
                // 开启了多层级
                List<List<Platform>> hierarchies = new ArrayList<>();
                for (List<Platform> hierarchy : plan.hierarchies) {
                    List<Platform> platformList = new ArrayList<>();
                    Game.PosInfo.PosIdInfo model;
                    // Each plan platform is paired with the position's PosIdInfo of the same idx;
                    // when several share an idx, the first one wins.
                    for(Platform platform:hierarchy){
                        model = null;
                        for(Game.PosInfo.PosIdInfo posIdInfo:posInfo.posIds){
                            if(posIdInfo.idx == platform.idx){
                                model = posIdInfo;
                                break;
                            }
                        }
                        // A plan platform with no matching entry or an empty posId is dropped from
                        // the tier.
                        if(model == null || TextUtils.isEmpty(model.posId)){
                            continue;
                        }
                        // For planType 1, platform.sort is a comma-separated list of integers, and
                        // one copy is added per value. For example, sort "2,5" gives two entries,
                        // which sit at order 2 and 5 after sorting. A value that is not a number
                        // makes parseInt throw.
                        if(plan.planType == 1){
                            String[] arr = platform.sort.split(",");
                            Platform sortPlatform;
                            for(String s:arr){
                                sortPlatform = new Platform(platform,model.posId,model.posName,Integer.parseInt(s),model.basePrice,model.biddingPrice);
                                platformList.add(sortPlatform);
                            }
                        }else{
                            platformList.add(new Platform(platform,model.posId,model.posName,model.basePrice,model.biddingPrice));
                        }
                    }
                    if(plan.planType == 1){
                        // Ascending by sortInt. Collections.sort is stable, so entries with equal
                        // sortInt keep their insertion order.
                        Collections.sort(platformList, new Comparator<Platform>() {
                            @Override
                            public int compare(Platform p1, Platform p2) {
                                if(p1.sortInt > p2.sortInt) {
                                    return 1;
                                } else if(p1.sortInt < p2.sortInt) {
                                    return -1;
                                }
                                return 0;
                            }
                        });
                    }
                    // Empty tiers are not kept, so a position can end up with an empty hierarchy
                    // list.
                    if(platformList.size() > 0){
                        hierarchies.add(platformList);
                    }
                }
                try {
                    // If the assignment throws, hierarchies is set to null; the position is still
                    // added to posInfos below.
                    posInfo.hierarchies = hierarchies;
                    posInfo.planType = plan.planType;
                }catch (Exception e){
                    posInfo.hierarchies = null;
                }
            }else{
                continue;
            }

            // Reached only for multi-hierarchy plans; every other branch continues the loop first.
            posInfos.put(posInfo.id, posInfo);
        }

        initCaches();

        if (AdController.gameListener != null) {
            AdController.gameListener.onGameLoaded(game);
        }
        Utils.dispatchCallback(CallbackNames.unionSdkInitSuccess);
        Logger.logMessage(tag, "初始化完成");
    }


    public UnionSdkUtils.SdkConfig getConfig() {
        return config;
    }

    /**
     * Loaders are keyed by position id, so calling this again replaces the loader for each id
     * still in posInfos.
     */
    private void initCaches() {
        for (Game.PosInfo posInfo : posInfos.values()) {
            // The loader gets the position's own posType, not a type passed by the caller.
            AdWaterfallLoader cache = new AdWaterfallLoader(posInfo.posType, posInfo);
            caches.put(posInfo.id, cache);
        }
    }

    /**
     * Re-initialises wrappers that already exist and creates missing ones for newly present app
     * ids. Unlike setupConfig, it does not recompute sizes, platforms or the per-type lists.
     */
    public void updateAdSdks(Context ctx, UnionSdkUtils.SdkConfig config) {
        this.config = config;
        if (!TextUtils.isEmpty(config.gdtAppId)) {
            if (gdtAd != null) {
                ((GdtAdController) gdtAd).initSdk(ctx, config.gdtAppId);
            } else {
                // New wrappers get their layouts set up at once, because resumeAll is not called
                // here.
                gdtAd = new GdtAdProvider(ctx, config.gdtAppId, listener);
                ((BaseAdController) gdtAd).setupLayouts();
            }
        }

        if (!TextUtils.isEmpty(config.csjAppId)) {
            if (csjAd != null) {
                ((AbstractAdController) csjAd).initSdk(ctx, config.csjAppId, config.csjAppName);
            } else {
                csjAd = new TtAdController(ctx, config.csjAppId, config.csjAppName, listener);
                ((BaseAdController) csjAd).setupLayouts();
            }
        }

        if (!TextUtils.isEmpty(config.mtgAppId) &&
                !TextUtils.isEmpty(config.mtgAppKey)) {
            if (mtgAd != null) {
                ((MintegralAdAdapter) mtgAd).initSdk(ctx, config.mtgAppId, config.mtgAppKey);
            } else {
                mtgAd = new MintegralAdAdapter(ctx, config.mtgAppId, config.mtgAppKey, listener);
                ((BaseAdController) mtgAd).setupLayouts();
            }
        }

        if (!TextUtils.isEmpty(config.ksAppId)
                && !TextUtils.isEmpty(config.ksAppName)) {
            if (ksAd != null) {
                ((KsAdProvider) ksAd).initSdk(ctx, config.ksAppId, config.ksAppName);
            } else {
                // The ks wrapper is built without the shared listener.
                ksAd = new KsAdProvider(ctx, config.ksAppId, config.ksAppName);
                ((BaseAdController) ksAd).setupLayouts();
            }
        }
    }

    /**
     * Creates and starts a new HandlerThread on every call and points handler at its looper.
     */
    public void setupConfig(Context ctx, UnionSdkUtils.SdkConfig config) {
        this.config = config;
        HandlerThread thread = new HandlerThread(SingletonHolder.class.getName());
        thread.start();

        handler = new AdHandler(thread.getLooper());
        if (!TextUtils.isEmpty(config.gdtAppId)) {
            gdtAd = new GdtAdProvider(ctx, config.gdtAppId, listener);
        }

        // Scale factor for the csjFeed size below. It stays 0 unless mode is 1 or 2.
        float ratio = 0f;
        if (config.customSize != null) { // 自定义
            float scale = 0f;
            // Mode 1 scales by screen width and mode 2 by screen height; any other mode leaves
            // scale at 0, so both sizes become 0. Example: 1080 px wide, design width 720, custom
            // width 600 gives scale 1.5 and sizeWidth 900.
            if (config.customSize.mode == 1) {
                scale = (float) ctx.getResources().getDisplayMetrics().widthPixels / config.customSize.designResolutionWidth;
            } else if (config.customSize.mode == 2) {
                scale = (float) ctx.getResources().getDisplayMetrics().heightPixels / config.customSize.designResolutionHeight;
            }
            sizeWidth = config.customSize.width * scale;
            sizeHeight = config.customSize.height * scale;
        }

        // The same scaling as above, applied to the backup size.
        if (config.backupCustomSize != null) { // 自定义容错
            float scale = 0f;
            if (config.backupCustomSize.mode == 1) {
                scale = (float) ctx.getResources().getDisplayMetrics().widthPixels / config.backupCustomSize.designResolutionWidth;
            } else if (config.backupCustomSize.mode == 2) {
                scale = (float) ctx.getResources().getDisplayMetrics().heightPixels / config.backupCustomSize.designResolutionHeight;
            }
            altWidth = config.backupCustomSize.width * scale;
            altHeight = config.backupCustomSize.height * scale;
        }
        if (!TextUtils.isEmpty(config.csjAppId)) {
            csjAd = new TtAdController(ctx, config.csjAppId, config.csjAppName, listener);
            // The first csjFeed entry sets the feed size only when no customSize is given and that
            // entry has a positive width and height, so customSize always wins.
            if (config.customSize == null && config.csjFeed != null && config.csjFeed.length > 0 && config.csjFeed[0].width > 0 && config.csjFeed[0].height > 0) {
                if (config.csjFeed[0].mode == 1) {
                    ratio = (float) ctx.getResources().getDisplayMetrics().widthPixels / config.csjFeed[0].designResolutionWidth;
                } else if (config.csjFeed[0].mode == 2) {
                    ratio = (float) ctx.getResources().getDisplayMetrics().heightPixels / config.csjFeed[0].designResolutionHeight;
                }
                sizeWidth = config.csjFeed[0].width * ratio;
                sizeHeight = config.csjFeed[0].height * ratio;
            }
        }

        if (!TextUtils.isEmpty(config.mtgAppId) && !TextUtils.isEmpty(config.mtgAppKey)) {
            mtgAd = new MintegralAdAdapter(ctx, config.mtgAppId, config.mtgAppKey, listener);
        }

        if (!TextUtils.isEmpty(config.ksAppId) && !TextUtils.isEmpty(config.ksAppName)) {
            ksAd = new KsAdProvider(ctx, config.ksAppId, config.ksAppName);
        }

        // A platform is listed only if its app id and every listed position array are non-null.
        // For ks only the two arrays are checked, not its app id.
        List<AdController.AdPlatform> list = new ArrayList<>();
        if (!TextUtils.isEmpty(config.csjAppId)
                && config.csjFeed != null
                && config.csjInterstitial != null
                && config.csjRewardVideo != null
                && config.csjBanner != null
                && config.csjSplash != null
                ) {
            list.add(AdController.AdPlatform.csj);
        }
        if (!TextUtils.isEmpty(config.gdtAppId)
                && config.gdtBanner != null
                && config.gdtInterstitial != null
                && config.gdtSplash != null
                && config.gdtRewardVideo != null
                && config.gdtFeed != null
                ) {
            list.add(AdController.AdPlatform.gdt);
        }
        if (!TextUtils.isEmpty(config.mtgAppId)
                && config.mtgBanner != null
                && config.mtgRewardVideo != null
                && config.mtgInterstitial != null
                ) {
            list.add(AdController.AdPlatform.mtg);
        }
        if(config.ksRewardVideo != null && config.ksInterstitial != null){
            list.add(AdController.AdPlatform.ks);
        }

        // Must be assigned before buildPlatformLists, which intersects its candidates with this
        // array.
        platforms = list.toArray(new AdController.AdPlatform[list.size()]);
        buildPlatformLists();

        // Layouts are set up once all wrappers are created.
        resumeAll();
    }

    /**
     * Clears the content views of every existing wrapper, undoing resumeAll.
     */
    public void pauseAll() {
        if (csjAd != null) ((BaseAdController) csjAd).clearContentViews();

        if (gdtAd != null) ((BaseAdController) gdtAd).clearContentViews();

        if (mtgAd != null) ((BaseAdController) mtgAd).clearContentViews();

        if (ksAd != null) ((KsAdProvider) ksAd).clearContentViews();
    }


    /**
     * Plain Handler on a supplied looper, used only to post and cancel timeout tasks.
     */
    class AdHandler extends Handler {
        public AdHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class.
     */
    private static final class SingletonHolder {
        // 实例化操作
        private static final AdManager instance = new AdManager();
    }

    private AdManager() {

    }

    public float getAltHeight() {
        return altHeight;
    }


    public float getAltWidth() {
        return altWidth;
    }


    public float getSizeHeight() {
        return sizeHeight;
    }


    public float getSizeWidth() {
        return sizeWidth;
    }

    public static AdManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Fills platformsByType and platformListByType for ad types 1 to 5. Banner (4) defaults to
     * csj, gdt and mtg; splash and feed allow csj and gdt; reward video and interstitial allow all
     * four.
     */
    private void buildPlatformLists() {
        for (int type = 1; type <= 5; type++) {
            AdController.AdPlatform[] candidate = new AdController.AdPlatform[]{AdController.AdPlatform.csj,
                    AdController.AdPlatform.gdt,
                    AdController.AdPlatform.mtg};

            if(type == AdType.splash.getValue()) {
                candidate = new AdController.AdPlatform[]{AdController.AdPlatform.csj, AdController.AdPlatform.gdt};
            } else if(type == AdType.feed.getValue()) {
                candidate = new AdController.AdPlatform[]{AdController.AdPlatform.csj, AdController.AdPlatform.gdt};
            }
            if(type == AdType.rewardVideo.getValue() ||
                    type == AdType.interstitial.getValue()){
                candidate = new AdController.AdPlatform[]{
                        AdController.AdPlatform.csj,
                        AdController.AdPlatform.gdt,
                        AdController.AdPlatform.mtg,
                        AdController.AdPlatform.ks
                };
            }
            // An empty platforms array leaves the candidates unfiltered, and findPosInfo then
            // drops those with no config entry.
            if (platforms != null && platforms.length > 0) {
                candidate = intersect(candidate, platforms);
            }
            List<Platform> list = new ArrayList<>();
            List<AdController.AdPlatform> list2 = new ArrayList<>();
            PosInfo posInfo;
            for (AdController.AdPlatform platform : candidate) {
                posInfo = findPosInfo(type, platform);
                // A platform with no config entry for this type, or with an empty posId or
                // posName, is left out of both lists, which keeps the two lists index-aligned.
                if (posInfo == null || TextUtils.isEmpty(posInfo.posId) || TextUtils.isEmpty(posInfo.posName)) {
                    continue;
                }
                list.add(new Platform(platform.getValue(), posInfo.posId, posInfo.posName));
                list2.add(platform);
            }
            platformsByType.put(type, list2.toArray(new AdController.AdPlatform[list2.size()]));
            platformListByType.put(type, list);
        }
    }

    /**
     * Returns the first entry of the config array for this platform and ad type, or null. Pairs
     * with no case, such as mtg with splash or feed and ks with anything but 1 or 2, stay null.
     * getConfig is read through getInstance, which is this same object.
     */
    private PosInfo findPosInfo(int type, AdController.AdPlatform platform) {
        PosInfo posInfo = null;
        switch (platform) {
            case csj:
                switch (type) {
                    case 1:
                        if (AdManager.getInstance().getConfig().csjRewardVideo != null
                                && AdManager.getInstance().getConfig().csjRewardVideo.length > 0) {
                            posInfo = AdManager.getInstance().getConfig().csjRewardVideo[0];
                        }
                        break;
                    case 2:
                        if (AdManager.getInstance().getConfig().csjInterstitial != null
                                && AdManager.getInstance().getConfig().csjInterstitial.length > 0) {
                            posInfo = AdManager.getInstance().getConfig().csjInterstitial[0];
                        }
                        break;
                    case 3:
                        if (AdManager.getInstance().getConfig().csjSplash != null
                                && AdManager.getInstance().getConfig().csjSplash.length > 0) {
                            posInfo = AdManager.getInstance().getConfig().csjSplash[0];
                        }
                        break;
                    case 4:
                        if (AdManager.getInstance().getConfig().csjBanner != null
                                && AdManager.getInstance().getConfig().csjBanner.length > 0) {
                            posInfo = AdManager.getInstance().getConfig().csjBanner[0];
                        }
                        break;
                    case 5:
                        if (AdManager.getInstance().getConfig().csjFeed != null
                                && AdManager.getInstance().getConfig().csjFeed.length > 0) {
                            posInfo = AdManager.getInstance().getConfig().csjFeed[0];
                        }
                        break;
                }
                break;
            case gdt:
                switch (type) {
                    case 1:
                        if (AdManager.getInstance().getConfig().gdtRewardVideo != null
                                && AdManager.getInstance().getConfig().gdtRewardVideo.length > 0) {
                            posInfo = AdManager.getInstance().getConfig().gdtRewardVideo[0];
                        }
                        break;
                    case 2:
                        if (AdManager.getInstance().getConfig().gdtInterstitial != null
                                && AdManager.getInstance().getConfig().gdtInterstitial.length > 0) {
                            posInfo = AdManager.getInstance().getConfig().gdtInterstitial[0];
                        }
                        break;
                    case 3:
                        if (AdManager.getInstance().getConfig().gdtSplash != null
                                && AdManager.getInstance().getConfig().gdtSplash.length > 0) {
                            posInfo = AdManager.getInstance().getConfig().gdtSplash[0];
                        }
                        break;
                    case 4:
                        if (AdManager.getInstance().getConfig().gdtBanner != null
                                && AdManager.getInstance().getConfig().gdtBanner.length > 0) {
                            posInfo = AdManager.getInstance().getConfig().gdtBanner[0];
                        }
                        break;
                    case 5:
                        if (AdManager.getInstance().getConfig().gdtFeed != null
                                && AdManager.getInstance().getConfig().gdtFeed.length > 0) {
                            posInfo = AdManager.getInstance().getConfig().gdtFeed[0];
                        }
                        break;
                }
                break;
            case mtg:
                switch (type) {
                    case 1:
                        if (AdManager.getInstance().getConfig().mtgRewardVideo != null
                                && AdManager.getInstance().getConfig().mtgRewardVideo.length > 0) {
                            posInfo = AdManager.getInstance().getConfig().mtgRewardVideo[0];
                        }
                        break;
                    case 2:
                        if (AdManager.getInstance().getConfig().mtgInterstitial != null
                                && AdManager.getInstance().getConfig().mtgInterstitial.length > 0) {
                            posInfo = AdManager.getInstance().getConfig().mtgInterstitial[0];
                        }
                        break;
                    case 4:
                        if (AdManager.getInstance().getConfig().mtgBanner != null
                                && AdManager.getInstance().getConfig().mtgBanner.length > 0) {
                            posInfo = AdManager.getInstance().getConfig().mtgBanner[0];
                        }
                        break;
                }
                break;
            case ks:
                switch (type) {
                    case 1:
                        if (AdManager.getInstance().getConfig().ksRewardVideo != null
                                && AdManager.getInstance().getConfig().ksRewardVideo.length > 0) {
                            posInfo = AdManager.getInstance().getConfig().ksRewardVideo[0];
                        }
                        break;
                    case 2:
                        if (AdManager.getInstance().getConfig().ksInterstitial != null
                                && AdManager.getInstance().getConfig().ksInterstitial.length > 0) {
                            posInfo = AdManager.getInstance().getConfig().ksInterstitial[0];
                        }
                        break;
                }
                break;
        }
        return posInfo;
    }

    /**
     * Unknown types get a new empty list; known types get the stored list itself, so changes by
     * the caller affect later lookups.
     */
    public List<Platform> getPlatforms(int type) {
        if (platformListByType == null || !platformListByType.containsKey(type)) return new ArrayList<>();
        return platformListByType.get(type);
    }


    /**
     * Acts only when adType is banner. It routes by platform type and passes basePrice as the last
     * argument; ks and missing wrappers are ignored.
     */
    public void loadBanner(int type, int adType, Platform platform, PlatformListener listener) {
        if(adType == AdType.banner.getValue()){
            if(type == AdController.AdPlatform.csj.getValue() && csjAd != null){
                ((TtAdController)csjAd).loadBanner(platform,listener,platform.basePrice);
            }else if(type == AdController.AdPlatform.gdt.getValue() && gdtAd != null){
                ((GdtAdProvider)gdtAd).loadBanner(platform,listener,platform.basePrice);
            }else if(type == AdController.AdPlatform.mtg.getValue() && mtgAd != null){
                ((MintegralAdAdapter)mtgAd).loadBanner(platform,listener,platform.basePrice);
            }
        }
    }

    /**
     * Only mtg takes bid requests; every other type returns without calling the listener.
     */
    public void requestBid(int type, int adType, Platform platform, PlatformListener listener){
        if(type == AdController.AdPlatform.mtg.getValue()){
            if(mtgAd == null){
                return;
            }
            mtgAd.requestBid(platform,listener);
        }
    }

    /**
     * Routes a load to the wrapper matching type and adType, passing code through. Pairs not
     * listed here, such as mtg feed or ks splash, do nothing and never call the listener.
     */
    public void dispatchAd(int type, int adType, Platform platform, PlatformListener listener, int code) {
        if (type == AdController.AdPlatform.csj.getValue()) {
            if (csjAd == null) return;
            switch (adType) {
                case 1:
                    csjAd.loadRewardVideo(platform, listener, code);
                    break;
                case 2:
                    csjAd.loadInterstitial(platform, listener, code);
                    break;
                case 3:
                    ((TtAdController) csjAd).loadSplash(platform, listener, code);
                    break;
                // The feed is loaded at the size from setupConfig; csj also takes two extra zero
                // arguments.
                case 5:
                    ((TtAdController) csjAd).loadFeed(platform,
                            sizeWidth,
                            sizeHeight,
                            0, 0, listener, code);
                    break;
            }
        } else if (type == AdController.AdPlatform.gdt.getValue()) {
            if (gdtAd == null) return;
            switch (adType) {
                case 1:
                    gdtAd.loadRewardVideo(platform, listener, code);
                    break;
                case 2:
                    gdtAd.loadInterstitial(platform, listener, code);
                    break;
                case 3:
                    ((GdtAdProvider) gdtAd).loadSplash(platform, listener, code);
                    break;
                case 5:
                    ((GdtAdProvider) gdtAd).loadFeed(platform,
                            sizeWidth,
                            sizeHeight,
                            listener, code);
                    break;
            }
        } else if(type == AdController.AdPlatform.mtg.getValue()){
            if(mtgAd == null) return;
            switch (adType){
                case 1:
                    mtgAd.loadRewardVideo(platform,listener,code);
                    break;
                case 2:
                    mtgAd.loadInterstitial(platform,listener,code);
                    break;
                // The mtg splash loader takes the listener before the platform.
                case 3:
                    ((MintegralAdAdapter)mtgAd).loadSplash(listener,platform,code);
                    break;
            }
        } else if(type == AdController.AdPlatform.ks.getValue()){
            if(ksAd == null) return;
            switch (adType){
                case 1:
                    ksAd.loadRewardVideo(platform,listener,code);
                    break;
                case 2:
                    ksAd.loadInterstitial(platform,listener,code);
                    break;
            }
        }
    }

    /**
     * Linear search by id; with no plans loaded it returns null, so initWithPlans skips the
     * position.
     */
    private Plan findPlan(int planId) {
        if (plans == null || plans.size() <= 0) {
            return null;
        }
        for (Plan p : plans) {
            if (p.id == planId) {
                return p;
            }
        }
        return null;
    }

    /**
     * A basePrice of 2 marks a bidding platform. The position's hierarchies must be non-null here.
     */
    private boolean hasBidding(Game.PosInfo posInfo) {
        for (List<Platform> list : posInfo.hierarchies) {
            for (Platform platform : list) {
                if (platform.basePrice == 2) {
                    // 检查是否含有竞价广告位
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gathers the first cached AdModel under each key from each wrapper's cache for this ad type.
     * Wrappers are read in csj, gdt, mtg, ks order, so a later wrapper overwrites an earlier one
     * that uses the same key. Returns null when nothing is cached.
     */
    private Platform pickHighestPrice(List<List<Platform>> hierarchies, int adType) {
        HashMap<String, AdModel> map = new HashMap<>();
        if (csjAd != null && csjAd.getAdCache(adType).size() > 0) {
            Iterator iterator = csjAd.getAdCache(adType).entrySet().iterator();
            Map.Entry<String, List<AdModel>> entry;
            while (iterator.hasNext()) {
                entry = (Map.Entry<String, List<AdModel>>) iterator.next();
                if (entry.getValue().size() > 0) {
                    map.put(entry.getKey(), entry.getValue().get(0));
                }
            }
        }
        if (gdtAd != null && gdtAd.getAdCache(adType).size() > 0) {
            Iterator iterator = gdtAd.getAdCache(adType).entrySet().iterator();
            Map.Entry<String, List<AdModel>> entry;
            while (iterator.hasNext()) {
                entry = (Map.Entry<String, List<AdModel>>) iterator.next();
                if (entry.getValue().size() > 0) {
                    map.put(entry.getKey(), entry.getValue().get(0));
                }
            }
        }
        if (mtgAd != null && mtgAd.getAdCache(adType).size() > 0) {
            Iterator iterator = mtgAd.getAdCache(adType).entrySet().iterator();
            Map.Entry<String, List<AdModel>> entry;
            while (iterator.hasNext()) {
                entry = (Map.Entry<String, List<AdModel>>) iterator.next();
                if (entry.getValue().size() > 0) {
                    map.put(entry.getKey(), entry.getValue().get(0));
                }
            }
        }
        if (ksAd != null && ksAd.getAdCache(adType).size() > 0) {
            Iterator iterator = ksAd.getAdCache(adType).entrySet().iterator();
            Map.Entry<String, List<AdModel>> entry;
            while (iterator.hasNext()) {
                entry = (Map.Entry<String, List<AdModel>>) iterator.next();
                if (entry.getValue().size() > 0) {
                    map.put(entry.getKey(), entry.getValue().get(0));
                }
            }
        }
        if (map.size() <= 0) {
            return null;
        }
        List<Map.Entry<String, AdModel>> list = new ArrayList(map.entrySet());
        // Sorts by price, highest first, and breaks ties by higher basePrice. Example: prices 30
        // and 50 put the 50 first; equal prices of 40 with basePrice 2 and 1 put the basePrice 2
        // entry first.
        Collections.sort(list, new Comparator<Map.Entry<String, AdModel>>() {
            @Override
            public int compare(Map.Entry<String, AdModel> o1, Map.Entry<String, AdModel> o2) {
                if (o1.getValue().price - o2.getValue().price == 0) {
                    if (o1.getValue().basePrice - o2.getValue().basePrice == 0) {
                        return 0;
                    }
                    if (o1.getValue().basePrice - o2.getValue().basePrice > 0) {
                        return -1;
                    }
                } else {
                    if (o1.getValue().price - o2.getValue().price > 0) {
                        return -1;
                    }
                }
                return 1;
            }
        });

        // Only the top entry's key is matched against platform posIds. If it is in no tier the
        // method returns null, even when a lower-priced entry would match.
        String posId = list.get(0).getKey();
        for(List<Platform> list1:hierarchies){
            for(Platform platform:list1){
                if(platform.posId.equals(posId)){
                    Logger.logMessage("which platform", getAdTypeName(adType) + ",价格高优先展示,"+"," + "广告位名称:" + platform.posName + ",价格:" + platform.biddingPrice);
                    return platform;
                }
            }
        }
        return null;
    }

    /**
     * Picks the platform to show for a position, or returns null so the caller falls back to the
     * waterfall loader.
     */
    private Platform pickPlatform(long posId, int adType) {
        if (!posInfos.containsKey(posId)) {
            return null;
        }
        Game.PosInfo posInfo = posInfos.get(posId);
        // Bidding applies only to reward video and interstitial, and its result, even null, is
        // returned without trying the tiers.
        if (adType == AdType.rewardVideo.getValue() || adType == AdType.interstitial.getValue()) {
            if (hasBidding(posInfo)) {
                return pickHighestPrice(posInfo.hierarchies, adType);
            }
        }

        // def is settled in the first tier that yields a candidate. Later tiers still run, to add
        // to count and reset lastTime.
        Platform def = null;  // 默认广告位
        int count = 0;
        for (List<Platform> list : posInfo.hierarchies) { // 一级层级
            List<Platform> findList = new ArrayList<>();
            for (Platform platform : list) { // 二级层级
                // count totals cached ads over every platform in every tier and is reported once
                // the loop ends.
                int tempCount = getFillCount(platform, posInfo.posType);
                count = count + tempCount;
                // A platform whose last show failed is skipped once and its flag is cleared, so it
                // is eligible again on the next pick.
                if(def == null && !platform.lastShowFail){
                    // Splash platforms are accepted without cached ads, because showSplashAd loads
                    // on demand when the cache is empty.
                    if(posInfo.posType == AdType.splash.getValue()){
                        findList.add(platform);
                    }else if(posInfo.posType == AdType.banner.getValue()){
                        // A banner platform needs fewer than 3 failures since its last show and at
                        // least one cached ad.
                        if(platform.failCount<3 && tempCount>0){
                            findList.add(platform);
                        }else{
                            platform.lastTime = 0;
                        }
                    }else{
                        if(tempCount > 0){
                            findList.add(platform);
                        }else{
                            platform.lastTime = 0;
                        }
                    }
                }else{
                    if(platform.lastShowFail){
                        platform.lastShowFail = false;
                    }
                    platform.lastTime = 0;
                    continue;
                }
            }
            // 检查缓存
            if(list.size() <= 0 || findList.size() <= 0){
                continue;
            }

            for(Platform model:findList){
                if(def != null){
                    model.lastTime = 0;
                    continue;
                }
                // basePrice 1 is taken at once and skips the repel and show-limit checks below.
                if(model.basePrice == 1){
                    def = model;
                    continue;
                }

                // Seconds since lastTime are compared with repellingTime. Example: shown 10 s ago
                // with repellingTime 30 means skipped; lastTime 0 gives seconds of uptime, which
                // is normally far past it. A non-zero adShowCount at or above limit also skips.
                // Either way lastTime is zeroed, so the repel check will not hold it back next
                // time.
                if((int)((SystemClock.uptimeMillis() - model.lastTime) / 1000) <= model.repellingTime
                        || (model.adShowCount != 0 && model.adShowCount>=model.limit)){
                    // 仍在排斥时间内或已达展示上限，跳过
                    model.lastTime = 0;
                    continue;
                }
                def = model;
            }
            // If every candidate was repelled or over its limit, the first candidate is used
            // anyway.
            if(def == null){
                def = findList.get(0);
            }
        }

        new UmengEventReporter.UmengEventBuilder("ad_cache_number").addParam("Placement", getAdTypeName(posInfo.posType) + "_" + count).build().report();
        if (def != null) {
            if(posInfo.planType == 1){
                Logger.logMessage("which platform", "层级:" + def.hierarchy +",名字:"+def.name+ ",顺序:" + def.sortInt + ",广告ID:" + def.posId + ",广告位名称:" + def.posName);
            }else {
                Logger.logMessage("which platform", "层级:" + def.hierarchy + ",名字:"+def.name+ ",展示次数:" + def.adShowCount + ",广告ID:" + def.posId + ",广告位名称:" + def.posName);
            }
            // lastTime is zeroed on the chosen platform; the tracker's onShow sets it again.
            def.lastTime = 0;
            return def;
        }
        return null;
    }
    /**
     * Keeps the entries of config that also occur in all, in config order, and keeps duplicates
     * from config.
     */
    private AdController.AdPlatform[] intersect(AdController.AdPlatform[] all, AdController.AdPlatform[] config) {
        List<AdController.AdPlatform> list = new LinkedList<>();
        List<AdController.AdPlatform> rs = new LinkedList<>();

        for (AdController.AdPlatform platform : all) {
            if (!list.contains(platform)) {
                list.add(platform);
            }
        }

        for (AdController.AdPlatform platform : config) {
            if (list.contains(platform)) {
                rs.add(platform);
            }
        }
        return rs.toArray(new AdController.AdPlatform[rs.size()]);
    }

    /**
     * Round-robin over the fallback platforms for a type. The first call returns index 0. Each
     * later call advances by one and wraps: with 3 platforms, a stored index of 2 goes back to 0.
     */
    private Platform nextPlatform(int type) {
        AdController.AdPlatform[] rs = new AdController.AdPlatform[]{AdController.AdPlatform.csj, AdController.AdPlatform.gdt, AdController.AdPlatform.mtg};

        // 从各渠道筛选广告位
        if(platformsByType == null || !platformsByType.containsKey(type)){
            if(type == AdType.splash.getValue()) {
                // 开屏
                rs = new AdController.AdPlatform[]{AdController.AdPlatform.csj, AdController.AdPlatform.gdt};
            } else if(type == AdType.feed.getValue()){
                rs = new AdController.AdPlatform[]{AdController.AdPlatform.csj, AdController.AdPlatform.gdt};
            }
            if(type == AdType.rewardVideo.getValue() ||
                    type == AdType.interstitial.getValue()){
                rs = new AdController.AdPlatform[]{
                        AdController.AdPlatform.csj,
                        AdController.AdPlatform.gdt,
                        AdController.AdPlatform.mtg,
                        AdController.AdPlatform.ks
                };
            }
            if (platforms != null && platforms.length > 0) {
                rs = intersect(rs, platforms);
            }
        }else{
            rs = platformsByType.get(type);
        }

        int index = 0;
        if(indexByType.containsKey(type)){
            index = indexByType.get(type);
            // Wrapping uses rs's length, which matches the stored platform list when both came
            // from buildPlatformLists.
            if(index+1<rs.length ){
                index = index+1;
            }else{
                index = 0;
            }
        }

        indexByType.put(type,index);
        // Returns null when no list exists for the type or the index is past its end.
        if(platformListByType == null || !platformListByType.containsKey(type) || index >= platformListByType.get(type).size()){
            return null;
        }else{
            try {
                Logger.logMessage(tag, "默认.." + ",广告类型:" + getAdTypeName(type) + ",广告位名称:" + platformListByType.get(type).get(index).posName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return platformListByType.get(type).get(index);
        }
    }


    /**
     * Number of cached ads the platform's wrapper holds for posId and adType. An unknown type or a
     * missing wrapper counts as 0.
     */
    public int getFillCount(Platform platform, int adType) {
        if (platform.type == AdController.AdPlatform.csj.getValue()
                && csjAd != null) {
            return csjAd.getCacheCount(platform.posId, adType);
        }
        if (platform.type == AdController.AdPlatform.gdt.getValue()
                && gdtAd != null) {
            return gdtAd.getCacheCount(platform.posId, adType);
        }

        if(platform.type == AdController.AdPlatform.mtg.getValue()
                && mtgAd != null){
            return mtgAd.getCacheCount(platform.posId,adType);
        }

        if(platform.type == AdController.AdPlatform.ks.getValue()
                && ksAd != null){
            return ksAd.getCacheCount(platform.posId,adType);
        }

        return 0;
    }

    /**
     * Id of the first game position of the given type; 0 when no game is loaded or nothing
     * matches.
     */
    public long getPosId(AdType posType) {
        if (game == null || game.posInfo == null || game.posInfo.size() <= 0) {
            return 0;
        }
        for (Game.PosInfo posInfo : game.posInfo) {
            if (posInfo.posType == posType.getValue()) {
                return posInfo.id;
            }
        }
        return 0;
    }

    /**
     * Starts a banner request unless one is already pending for this position.
     */
    public void requestBanner(final long posId) {
        if (pendingRequests.containsKey(posId)) return;
        requesting = true;
        // 记录日志
        final long startTime = SystemClock.uptimeMillis();
        new UmengEventReporter.UmengEventBuilder("ad_request_all").addParam("AdType", "banner").build().report();
        // Banner timeouts show no toast. They only free the position so a new request can start.
        AdTimeoutTask timeoutTask = new AdTimeoutTask(getAdTypeName(AdType.banner.getValue())) {
            @Override
            protected boolean shouldShowTimeoutToast() {
                return false;
            }

            @Override
            public void onTimeout() {
                super.onTimeout();
                pendingRequests.remove(posId);
            }
        };
        pendingRequests.put(posId, timeoutTask);
        // Banner requests use the long timeout, which gives the gdt and mtg retries in onFail time
        // to run.
        handler.postDelayed(timeoutTask, longTimeout);
        fetchBanner(posId, startTime, timeoutTask);
    }

    /**
     * Also called again from the tracker's onFail with the same task, so retries share one
     * deadline and stop once it has passed.
     */
    private void fetchBanner(final long posId, final long startTime, final AdTimeoutTask task) {
        if (task.finished) {
            // 已经超时，广告展示不生效
            return;
        }

        Platform first = pickPlatform(posId, AdType.banner.getValue());
        final long costTimeWhenCheckCache = SystemClock.uptimeMillis() - startTime;
        new UmengEventReporter.UmengEventBuilder("ad_cache_check").addParam("Placement", getAdTypeName(AdType.banner.getValue())).setValue(costTimeWhenCheckCache).build().report();
        if (first == null) {
            // 缓存中未找到，等待加载
            AdWaterfallLoader cache = null;
            // An unknown position gets a new loader with no position info rather than a stored
            // one.
            if (caches != null && caches.containsKey(posId)) {
                cache = caches.get(posId);
            } else {
                cache = new AdWaterfallLoader(AdType.banner.getValue(), null);
            }

            final AdWaterfallLoader loader = cache;
            loader.loadFirstPlatform(new AdWaterfallLoader.PlatformCallback() {
                @Override
                public void onPlatform(final Platform firstPlatform) {
                    // Both checks run when the load finishes: the deadline must not have passed
                    // and hideBanner must not have run since. The show is then posted to the main
                    // thread.
                    if (!task.finished && requesting) {
                        UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                showBannerAd(firstPlatform, task, startTime, posId);
                            }
                        });
                    }
                }
            });
        } else {
            // 缓存中已缓存，直接显示
            showBannerAd(first, task, startTime, posId);
        }
    }

    /**
     * Records the platform as the current banner before showing, so hideBanner can dismiss it and
     * measure its display time.
     */
    private void showBannerAd(final Platform platform, final AdTimeoutTask task, final long requestStart, final long posId) {
        bannerPlatform = platform;
        TimedAdTracker tracker = new TimedAdTracker(getAdTypeName(AdType.banner.getValue()), requestStart) {
            @Override
            public void onShow(String id, String name) {
                super.onShow(id, name);

                // These counters feed the show-limit and repel checks in pickPlatform; a
                // successful show also clears the failure streak and cancels the timeout.
                platform.adShowCount += 1;
                platform.lastTime = SystemClock.uptimeMillis();
                platform.failCount = 0;
                handler.removeCallbacks(task);
                pendingRequests.remove(posId);
            }

            @Override
            public void onFail(String id, String name) {
                // Three failures make pickPlatform skip this banner platform. Only mtg and gdt
                // failures trigger a retry; others just record the failure.
                platform.lastShowFail = true;
                platform.failCount++;
                if (platform.type != AdController.AdPlatform.mtg.getValue() && platform.type != AdController.AdPlatform.gdt.getValue()) {
                    return;
                }
                // 重新加载
                fetchBanner(posId, SystemClock.uptimeMillis(), task);
            }

            @Override
            public void onClose(String id, String name) {
            }
        };
        // Any banner already shown by another wrapper is hidden first, so only one banner is
        // visible.
        if (csjAd != null) csjAd.hideBannerLayout();
        if (gdtAd != null) gdtAd.hideBannerLayout();
        if (mtgAd != null) mtgAd.hideBannerLayout();
        if(!task.finished){
            tracker.markStart();
            if (platform.type == AdController.AdPlatform.csj.getValue()) {
                if (csjAd == null) return;
                csjAd.showBanner(tracker, platform.posId, platform.posName);
            } else if (platform.type == AdController.AdPlatform.gdt.getValue()) {
                if (gdtAd == null) return;
                gdtAd.showBanner(tracker, platform.posId, platform.posName);
            } else if (platform.type == AdController.AdPlatform.mtg.getValue()) {
                if (mtgAd == null) return;
                mtgAd.showBanner(tracker, platform.posId, platform.posName);
            }
        }
    }

    /**
     * Starts a splash request unless one is pending. On timeout the host gets splashClose, so it
     * can move on without an ad.
     */
    public void requestSplash(final long posId) {
        if (pendingRequests.containsKey(posId)) return;
        new UmengEventReporter.UmengEventBuilder("ad_request_all").addParam("AdType", "开屏").build().report();
        AdTimeoutTask timeoutTask = new AdTimeoutTask(getAdTypeName(AdType.splash.getValue())) {
            @Override
            public void onTimeout() {
                super.onTimeout();
                pendingRequests.remove(posId);
                Utils.dispatchCallback(CallbackNames.splashClose);
            }

            @Override
            protected boolean shouldShowTimeoutToast() {
                return false;
            }
        };
        pendingRequests.put(posId, timeoutTask);
        handler.postDelayed(timeoutTask, longTimeout);
        // Resets the position's failure budget for this request, which limits the retries in
        // showSplashAd.
        if (posInfos != null && posInfos.containsKey(posId)) {
            posInfos.get(posId).failCount = 0;
        }
        fetchSplash(posId, SystemClock.uptimeMillis(), timeoutTask);
    }

    private void fetchSplash(final long posId, final long startTime, final AdTimeoutTask task) {
        if (task.finished) {
            // The deadline has passed, so the failure is reported with the _1 suffix and nothing
            // is shown.
            new UmengEventReporter.UmengEventBuilder("ad_fail").addParam("Placement", getAdTypeName(AdType.splash.getValue()) + "_1").build().report();
            return;
        }

        Platform first = pickPlatform(posId, AdType.splash.getValue());
        final long costTimeWhenCheckCache = SystemClock.uptimeMillis() - startTime;
        new UmengEventReporter.UmengEventBuilder("ad_cache_check").addParam("Placement", getAdTypeName(AdType.splash.getValue())).setValue(costTimeWhenCheckCache).build().report();
        if (first == null) {
            // 缓存中未找到，等待加载
            AdWaterfallLoader cache = null;
            if (caches != null && caches.containsKey(posId)) {
                cache = caches.get(posId);
            } else {
                cache = new AdWaterfallLoader(AdType.splash.getValue(), null);
            }

            final AdWaterfallLoader loader = cache;
            loader.loadFirstPlatform(new AdWaterfallLoader.PlatformCallback() {
                @Override
                public void onPlatform(final Platform firstPlatform) {
                    if (!task.finished) {
                        UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                showSplashAd(firstPlatform, task, startTime, posId);
                            }
                        });
                    }
                }
            });
            // The show happens later in the loader callback.
            return;
        }
        showSplashAd(first, task, startTime, posId);
    }

    /**
     * Builds the tracker that handles this splash's outcome, then shows from cache or loads first.
     */
    private void showSplashAd(final Platform platform, final AdTimeoutTask task, final long requestStart, final long posId) {
        final TimedAdTracker tracker = new TimedAdTracker(getAdTypeName(AdType.splash.getValue()), requestStart) {
            @Override
            public void onShow(String id, String name) {
                super.onShow(id, name);
                handler.removeCallbacks(task);
                pendingRequests.remove(posId);
                platform.adShowCount++;
                platform.lastTime = SystemClock.uptimeMillis();
            }

            @Override
            public void onFail(String id, String name) {
                super.onFail(id, name);
                platform.lastShowFail = true;
                // A non-default platform retries while the position's failCount stays below 5.
                // Starting from 0, the first four failures retry and the fifth closes the splash.
                // If the position is not in posInfos nothing is sent here, and the pending timeout
                // later dispatches splashClose.
                if (!platform.defaultStrategy) {
                    if (posInfos != null && posInfos.containsKey(posId)) {
                        posInfos.get(posId).failCount++;
                        if (posInfos.get(posId).failCount < 5) {
                            // 重新加载
                            fetchSplash(posId, SystemClock.uptimeMillis(), task);
                        } else {
                            Utils.dispatchCallback(CallbackNames.splashClose);
                            new UmengEventReporter.UmengEventBuilder("ad_fail").addParam("Placement", getAdTypeName(AdType.splash.getValue()) + (task.finished ? "_1" : "_0")).build().report();
                        }
                    }
                } else {
                    Utils.dispatchCallback(CallbackNames.splashClose);
                    new UmengEventReporter.UmengEventBuilder("ad_fail").addParam("Placement", getAdTypeName(AdType.splash.getValue()) + (task.finished ? "_1" : "_0")).build().report();
                }
            }

            @Override
            public void onClose(String id, String name) {
            }
        };
        // With nothing cached, the ad is loaded through dispatchAd with basePrice as the code, and
        // shown from the load callback if the deadline has not passed.
        if (getFillCount(platform, AdType.splash.getValue()) <= 0) {
            // 无缓存时先加载再展示
            PlatformListener loadListener = new PlatformListener() {
                @Override
                public void onLoaded(Platform loaded, boolean success) {
                    if (!task.finished) {
                        showSplash(tracker, loaded);
                    }
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onLoadFailed(Platform failed) {
                }
            };
            dispatchAd(platform.type, AdType.splash.getValue(), platform, loadListener, platform.basePrice);
            return;
        }
        showSplash(tracker, platform);
    }

    /**
     * Starts timing and shows on the matching wrapper. ks is not handled, and a missing wrapper
     * makes it return silently.
     */
    private void showSplash(TimedAdTracker tracker, Platform platform) {
        tracker.markStart();
        if (platform.type == AdController.AdPlatform.csj.getValue()) {
            if (csjAd == null) return;
            csjAd.showSplash(tracker, platform.posId, platform.posName);
        } else if (platform.type == AdController.AdPlatform.gdt.getValue()) {
            if (gdtAd == null) return;
            gdtAd.showSplash(tracker, platform.posId, platform.posName);
        } else if (platform.type == AdController.AdPlatform.mtg.getValue()) {
            if (mtgAd == null) return;
            mtgAd.showSplash(tracker, platform.posId, platform.posName);
        }
    }

    /**
     * Reward video requests are the only ones blocked by noAd.
     */
    public void requestRewardVideo(final long posId) {
        if (noAd) {
            Toast.makeText(Utils.getContext(), "当前无广告", Toast.LENGTH_SHORT).show();
            return;
        }
        if (pendingRequests.containsKey(posId)) return;
        // A loading dialog stays up until the ad shows, the request fails for good or the timeout
        // fires.
        LoadingDialog.getInstance().showDialog(false);
        new UmengEventReporter.UmengEventBuilder("ad_request_all").addParam("AdType", "激励视频").build().report();
        AdTimeoutTask timeoutTask = new AdTimeoutTask(getAdTypeName(AdType.rewardVideo.getValue())) {
            @Override
            public void onTimeout() {
                super.onTimeout();
                pendingRequests.remove(posId);
                LoadingDialog.getInstance().dismiss();
                Utils.dispatchCallback(CallbackNames.rewardVideoFail);
            }
        };
        pendingRequests.put(posId, timeoutTask);
        // Uses the short timeout; on expiry the dialog is dismissed and rewardVideoFail is sent.
        handler.postDelayed(timeoutTask, shortTimeout);
        if (posInfos != null && posInfos.containsKey(posId)) {
            posInfos.get(posId).failCount = 0;
        }
        fetchRewardVideo(posId, SystemClock.uptimeMillis(), timeoutTask);
    }

    private void fetchRewardVideo(final long posId, final long startTime, final AdTimeoutTask task) {
        if (task.finished) {
            new UmengEventReporter.UmengEventBuilder("ad_fail").addParam("Placement", getAdTypeName(AdType.rewardVideo.getValue()) + "_1").build().report();
            return;
        }

        Platform first = pickPlatform(posId, AdType.rewardVideo.getValue());
        final long costTimeWhenCheckCache = SystemClock.uptimeMillis() - startTime;
        new UmengEventReporter.UmengEventBuilder("ad_cache_check").addParam("Placement", getAdTypeName(AdType.rewardVideo.getValue())).setValue(costTimeWhenCheckCache).build().report();
        if (first == null) {
            // 缓存中未找到，等待加载
            AdWaterfallLoader cache = null;
            if (caches != null && caches.containsKey(posId)) {
                cache = caches.get(posId);
            } else {
                cache = new AdWaterfallLoader(AdType.rewardVideo.getValue(), null);
            }

            final AdWaterfallLoader loader = cache;
            // This callback does not check the deadline; showRewardVideoAd checks task.finished
            // before showing.
            loader.loadFirstPlatform(new AdWaterfallLoader.PlatformCallback() {
                @Override
                public void onPlatform(final Platform firstPlatform) {
                    UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showRewardVideoAd(firstPlatform, task, startTime, posId);
                        }
                    });
                }
            });
            return;
        }
        showRewardVideoAd(first, task, startTime, posId);
    }

    private void showRewardVideoAd(final Platform platform, final AdTimeoutTask task, final long requestStart, final long posId) {
        TimedAdTracker tracker = new TimedAdTracker(getAdTypeName(AdType.rewardVideo.getValue()), requestStart) {
            @Override
            public void onShow(String id, String name) {
                super.onShow(id, name);
                // setCancelled(true) is set just before the wrapper's show call, and set back to
                // false when it shows or fails.
                task.setCancelled(false);
                LoadingDialog.getInstance().dismiss();
                handler.removeCallbacks(task);
                pendingRequests.remove(posId);
                platform.adShowCount++;
                // Tells the position's loader the ad was used.
                if (caches.containsKey(posId) && caches.get(posId) != null) {
                    // 填充缓存
                    caches.get(posId).onCompleted();
                }
            }

            @Override
            public void onFail(String id, String name) {
                super.onFail(id, name);
                task.setCancelled(false);
                platform.lastShowFail = true;
                // The retry rules match the splash path: up to four retries through
                // fetchRewardVideo, then the dialog is dismissed and rewardVideoFail is sent.
                if (!platform.defaultStrategy) {
                    if (posInfos != null && posInfos.containsKey(posId)) {
                        posInfos.get(posId).failCount++;
                        if (posInfos.get(posId).failCount < 5) {
                            // 重新加载
                            fetchRewardVideo(posId, SystemClock.uptimeMillis(), task);
                        } else {
                            LoadingDialog.getInstance().dismiss();
                            Utils.dispatchCallback(CallbackNames.rewardVideoFail);
                            new UmengEventReporter.UmengEventBuilder("ad_fail").addParam("Placement", getAdTypeName(AdType.rewardVideo.getValue()) + (task.finished ? "_1" : "_0")).build().report();
                        }
                    }
                } else {
                    LoadingDialog.getInstance().dismiss();
                    Utils.dispatchCallback(CallbackNames.rewardVideoFail);
                    new UmengEventReporter.UmengEventBuilder("ad_fail").addParam("Placement", getAdTypeName(AdType.rewardVideo.getValue()) + (task.finished ? "_1" : "_0")).build().report();
                }
            }

            @Override
            public void onClose(String id, String name) {
                // The repel window in pickPlatform counts from when the video is closed, not from
                // when it was shown.
                platform.lastTime = SystemClock.uptimeMillis();
            }
        };
        if (!task.finished) {
            task.setCancelled(true);
            tracker.markStart();
            if (platform.type == AdController.AdPlatform.csj.getValue()) {
                if (csjAd == null) return;
                csjAd.showRewardVideo(tracker, platform.posId, platform.posName);
            } else if (platform.type == AdController.AdPlatform.gdt.getValue()) {
                if (gdtAd == null) return;
                gdtAd.showRewardVideo(tracker, platform.posId, platform.posName);
            } else if (platform.type == AdController.AdPlatform.mtg.getValue()) {
                if (mtgAd == null) return;
                mtgAd.showRewardVideo(tracker, platform.posId, platform.posName);
            } else if (platform.type == AdController.AdPlatform.ks.getValue()) {
                if (ksAd == null) return;
                ksAd.showRewardVideo(tracker, platform.posId, platform.posName);
            }
        }
    }

    /**
     * Interstitials do not check noAd. Otherwise they follow the reward video flow, with
     * interstitialShowFail as the failure callback.
     */
    public void requestInterstitial(final long posId) {
        if (pendingRequests.containsKey(posId)) return;
        LoadingDialog.getInstance().showDialog(false);
        new UmengEventReporter.UmengEventBuilder("ad_request_all").addParam("AdType", "全屏视频").build().report();
        AdTimeoutTask timeoutTask = new AdTimeoutTask(getAdTypeName(AdType.interstitial.getValue())) {
            @Override
            public void onTimeout() {
                super.onTimeout();
                pendingRequests.remove(posId);
                LoadingDialog.getInstance().dismiss();
                Utils.dispatchCallback(CallbackNames.interstitialShowFail);
            }
        };
        pendingRequests.put(posId, timeoutTask);
        handler.postDelayed(timeoutTask, shortTimeout);
        if (posInfos != null && posInfos.containsKey(posId)) {
            posInfos.get(posId).failCount = 0;
        }
        fetchInterstitial(posId, SystemClock.uptimeMillis(), timeoutTask);
    }

    private void fetchInterstitial(final long posId, final long startTime, final AdTimeoutTask task) {
        if (task.finished) {
            new UmengEventReporter.UmengEventBuilder("ad_fail").addParam("Placement", getAdTypeName(AdType.interstitial.getValue()) + "_1").build().report();
            return;
        }

        Platform first = pickPlatform(posId, AdType.interstitial.getValue());
        final long costTimeWhenCheckCache = SystemClock.uptimeMillis() - startTime;
        new UmengEventReporter.UmengEventBuilder("ad_cache_check").addParam("Placement", getAdTypeName(AdType.interstitial.getValue())).setValue(costTimeWhenCheckCache).build().report();
        if (first == null) {
            // 缓存中未找到，等待加载
            AdWaterfallLoader cache = null;
            if (caches != null && caches.containsKey(posId)) {
                cache = caches.get(posId);
            } else {
                cache = new AdWaterfallLoader(AdType.interstitial.getValue(), null);
            }

            final AdWaterfallLoader loader = cache;
            loader.loadFirstPlatform(new AdWaterfallLoader.PlatformCallback() {
                @Override
                public void onPlatform(final Platform firstPlatform) {
                    UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showInterstitialAd(firstPlatform, task, startTime, posId);
                        }
                    });
                }
            });
            return;
        }
        showInterstitialAd(first, task, startTime, posId);
    }

    private void showInterstitialAd(final Platform platform, final AdTimeoutTask task, final long requestStart, final long posId) {
        TimedAdTracker tracker = new TimedAdTracker(getAdTypeName(AdType.interstitial.getValue()), requestStart) {
            @Override
            public void onShow(String id, String name) {
                super.onShow(id, name);
                task.setCancelled(false);
                LoadingDialog.getInstance().dismiss();
                handler.removeCallbacks(task);
                pendingRequests.remove(posId);
                platform.adShowCount++;
                if (caches.containsKey(posId) && caches.get(posId) != null) {
                    // 填充缓存
                    caches.get(posId).onCompleted();
                }
            }

            @Override
            public void onFail(String id, String name) {
                super.onFail(id, name);
                task.setCancelled(false);
                platform.lastShowFail = true;
                if (!platform.defaultStrategy) {
                    if (posInfos != null && posInfos.containsKey(posId)) {
                        posInfos.get(posId).failCount++;
                        if (posInfos.get(posId).failCount < 5) {
                            // 重新加载
                            fetchInterstitial(posId, SystemClock.uptimeMillis(), task);
                        } else {
                            LoadingDialog.getInstance().dismiss();
                            Utils.dispatchCallback(CallbackNames.interstitialShowFail);
                            new UmengEventReporter.UmengEventBuilder("ad_fail").addParam("Placement", getAdTypeName(AdType.interstitial.getValue()) + (task.finished ? "_1" : "_0")).build().report();
                        }
                    }
                } else {
                    LoadingDialog.getInstance().dismiss();
                    Utils.dispatchCallback(CallbackNames.interstitialShowFail);
                    new UmengEventReporter.UmengEventBuilder("ad_fail").addParam("Placement", getAdTypeName(AdType.interstitial.getValue()) + (task.finished ? "_1" : "_0")).build().report();
                }
            }

            @Override
            public void onClose(String id, String name) {
                platform.lastTime = SystemClock.uptimeMillis();
            }
        };
        // Here the tracker starts before the cancelled flag is set; in the reward video path the
        // order is reversed.
        if (!task.finished) {
            tracker.markStart();
            task.setCancelled(true);
            if (platform.type == AdController.AdPlatform.csj.getValue()) {
                if (csjAd == null) return;
                csjAd.showInterstitial(tracker, platform.posId, platform.posName);
            } else if (platform.type == AdController.AdPlatform.gdt.getValue()) {
                if (gdtAd == null) return;
                gdtAd.showInterstitial(tracker, platform.posId, platform.posName);
            } else if (platform.type == AdController.AdPlatform.mtg.getValue()) {
                if (mtgAd == null) return;
                mtgAd.showInterstitial(tracker, platform.posId, platform.posName);
            } else if (platform.type == AdController.AdPlatform.ks.getValue()) {
                if (ksAd == null) return;
                ksAd.showInterstitial(tracker, platform.posId, platform.posName);
            }
        }
    }

    /**
     * Requests a feed ad at position 0, 0.
     */
    public void requestFeed(long posId) {
        requestFeed(posId, 0, 0);
    }

    /**
     * x and y are passed unchanged to the wrapper's showFeed. Timeouts show no toast and send
     * feedRenderFail.
     */
    public void requestFeed(final long posId, int x, int y) {
        if (pendingRequests.containsKey(posId)) return;
        new UmengEventReporter.UmengEventBuilder("ad_request_all").addParam("AdType", "信息流").build().report();
        AdTimeoutTask timeoutTask = new AdTimeoutTask(getAdTypeName(AdType.feed.getValue())) {
            @Override
            public void onTimeout() {
                super.onTimeout();
                pendingRequests.remove(posId);
                Utils.dispatchCallback(CallbackNames.feedRenderFail);
            }

            @Override
            protected boolean shouldShowTimeoutToast() {
                return false;
            }
        };
        pendingRequests.put(posId, timeoutTask);
        handler.postDelayed(timeoutTask, shortTimeout);
        fetchFeed(posId, x, y, SystemClock.uptimeMillis(), timeoutTask);
    }

    /**
     * There is no deadline check here; showFeedAd checks task.finished before showing.
     */
    private void fetchFeed(final long posId, final int x, final int y, final long startTime, final AdTimeoutTask task) {
        Platform first = pickPlatform(posId, AdType.feed.getValue());
        final long costTimeWhenCheckCache = SystemClock.uptimeMillis() - startTime;
        new UmengEventReporter.UmengEventBuilder("ad_cache_check").addParam("Placement", getAdTypeName(AdType.feed.getValue())).setValue(costTimeWhenCheckCache).build().report();
        if (first == null) {
            // 缓存中未找到，等待加载
            AdWaterfallLoader cache = null;
            if (caches != null && caches.containsKey(posId)) {
                cache = caches.get(posId);
            } else {
                cache = new AdWaterfallLoader(AdType.feed.getValue(), null);
            }

            final AdWaterfallLoader loader = cache;
            loader.loadFirstPlatform(new AdWaterfallLoader.PlatformCallback() {
                @Override
                public void onPlatform(final Platform firstPlatform) {
                    UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showFeedAd(firstPlatform, x, y, task, startTime, posId);
                        }
                    });
                }
            });
            return;
        }
        showFeedAd(first, x, y, task, startTime, posId);
    }

    /**
     * Records the platform as the current feed so hideFeed can measure its display time and
     * dismiss it.
     */
    private void showFeedAd(final Platform platform, int x, int y, final AdTimeoutTask task, long requestStart, final long posId) {
        feedPlatform = platform;
        TimedAdTracker tracker = new TimedAdTracker(getAdTypeName(AdType.feed.getValue()), requestStart) {
            @Override
            public void onShow(String id, String name) {
                super.onShow(id, name);
                platform.adShowCount++;
                platform.lastTime = SystemClock.uptimeMillis();
                handler.removeCallbacks(task);
                pendingRequests.remove(posId);
            }

            @Override
            public void onFail(String id, String name) {
                // A feed failure only flags the platform and does not retry; the pending timeout
                // then sends feedRenderFail.
                platform.lastShowFail = true;
            }

            @Override
            public void onClose(String id, String name) {
            }
        };
        // Any shown feed is hidden before the new one; only csj and gdt serve feeds.
        if (csjAd != null) {
            csjAd.hideFeedLayout();
        }
        if (gdtAd != null) {
            gdtAd.hideFeedLayout();
        }
        if (!task.finished) {
            tracker.markStart();
            if (platform.type == AdController.AdPlatform.csj.getValue()) {
                if (csjAd == null) return;
                csjAd.showFeed(tracker, platform.posId, x, y, platform.posName);
            } else if (platform.type == AdController.AdPlatform.gdt.getValue()) {
                if (gdtAd == null) return;
                gdtAd.showFeed(tracker, platform.posId, x, y, platform.posName);
            }
        }
    }

    /**
     * Dismisses the current banner and decides whether it earned its reward, then cancels any
     * pending banner request. Clearing requesting stops a banner loaded later from being shown.
     */
    public void hideBanner(long posId) {
        requesting = false;
        if (bannerPlatform != null) {
            boolean reward = true;
            // Display time adds up across shows until the limit is met. Example: 20000 ms saved
            // plus 45000 ms now is 65000, and 65 s ≥ a limit of 60 gives a reward and resets the
            // total. With a limit of 90 there is no reward and the 65000 carries over. A
            // default-strategy platform or a zero lastTime gets the reward.
            if (!bannerPlatform.defaultStrategy && bannerPlatform.lastTime > 0) {
                long showTime = SystemClock.uptimeMillis() - bannerPlatform.lastTime;
                new UmengEventReporter.UmengEventBuilder("ad_banner_show").addParam("ID", bannerPlatform.posName).setValue(showTime).build().report();
                bannerPlatform.countAdShowTime += showTime <= 0?0:showTime;
                if(bannerPlatform.countAdShowTime/1000 >= bannerPlatform.impression_time_limit){
                    reward = true;
                }else{
                    reward = false;
                }
            }

            if (bannerPlatform.type == AdController.AdPlatform.csj.getValue())  {
                csjAd.dismissBanner(bannerPlatform.posId, bannerPlatform.posName, reward);
            }else if(bannerPlatform.type == AdController.AdPlatform.gdt.getValue()){
                gdtAd.dismissBanner(bannerPlatform.posId, bannerPlatform.posName, reward);
            }else if(bannerPlatform.type == AdController.AdPlatform.mtg.getValue()){
                mtgAd.dismissBanner(bannerPlatform.posId, bannerPlatform.posName, reward);
            }

            if (reward) {
                listener.resetShowTime(false);
            }
            // Tells the loader the ad was used, but only when the reward condition was met.
            if (reward && caches.containsKey(posId) && caches.get(posId) != null) {
                // 填充缓存
                caches.get(posId).onCompleted();
            }
            bannerPlatform = null;
        }

        // 取消在等待处理的请求
        if (pendingRequests.containsKey(posId)) {
            // Removes the pending banner request even when no banner was shown, so no timeout
            // fires after hiding.
            AdTimeoutTask task = pendingRequests.get(posId);
            if(handler != null){
                handler.removeCallbacks(task);
            }
            pendingRequests.remove(posId);
        }
    }

    /**
     * Same timing and reward rule as hideBanner, for the feed platform. The event is reported
     * under the same name the banner uses.
     */
    public void hideFeed(long posId) {
        if (feedPlatform != null) {
            boolean reward = true;
            if (!feedPlatform.defaultStrategy && feedPlatform.lastTime > 0) {
                long showTime = SystemClock.uptimeMillis() - feedPlatform.lastTime;
                new UmengEventReporter.UmengEventBuilder("ad_banner_show").addParam("ID", feedPlatform.posName).setValue(showTime).build().report();
                feedPlatform.countAdShowTime += showTime <= 0?0:showTime;
                if(feedPlatform.countAdShowTime/1000 >= feedPlatform.impression_time_limit){
                    reward = true;
                }else{
                    reward = false;
                }
            }

            if (reward) {
                listener.resetShowTime(true);
            }

            // Unlike hideBanner, each dismiss call here is guarded against a missing wrapper.
            if (feedPlatform.type == AdController.AdPlatform.csj.getValue() && csjAd != null) {
                csjAd.dismissFeed(feedPlatform.posId, feedPlatform.posName, reward);
            } else if (feedPlatform.type == AdController.AdPlatform.gdt.getValue()) {
                if (gdtAd != null)
                    gdtAd.dismissFeed(feedPlatform.posId, feedPlatform.posName, reward);
            }

            if (reward && caches.containsKey(posId) && caches.get(posId) != null) {
                caches.get(posId).onCompleted();
            }
            feedPlatform = null;
        }

        // 取消在等待处理的请求
        if (pendingRequests.containsKey(posId)) {
            // Cancels and forgets any feed request still pending for this position.
            AdTimeoutTask task = pendingRequests.get(posId);
            if(handler != null){
                handler.removeCallbacks(task);
            }
            pendingRequests.remove(posId);
        }
    }

    /**
     * Display name for ad types 1 to 5, used in log messages and event parameters. Any other value
     * gets an empty name.
     */
    public String getAdTypeName(int adType) {
        String typeName = "";
        switch (adType) {
            case 1:
                typeName = "激励视频";
                break;
            case 2:
                typeName = "全屏视频";
                break;
            case 3:
                typeName = "开屏";
                break;
            case 4:
                typeName = "Banner";
                break;
            case 5:
                typeName = "信息流";
                break;
        }
        return typeName;

    }
}
