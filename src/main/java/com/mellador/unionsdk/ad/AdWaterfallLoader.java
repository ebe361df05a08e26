/*
 * Loads ads for one ad position tier by tier until enough are cached, running the actual loads on
 * its own HandlerThread. Each round starts in startBidding, which pulls bidding platforms
 * (basePrice 2) out of posInfo.hierarchies and requests bids. When every bid has succeeded or 2000
 * ms have passed, sortByBiddingPrice merges tiers by price and loadFallback dispatches the first
 * tier that has eligible platforms. loadNext then walks later tiers, driven by onLoaded,
 * onLoadFailed and timeoutRunnable through the shared loadResults, requestedIds and
 * hierarchyIndex. retryRound starts another round until loadRound reaches maxRounds or
 * hasEnoughPlatforms is met; loadFirstPlatform instead walks AdManager's platform list one entry
 * at a time.
 */
package com.mellador.unionsdk.ad;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mellador.unionsdk.callback.PlatformListener;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 聚合广告瀑布流加载类
 */
public class AdWaterfallLoader implements PlatformListener {
    private String tag = this.getClass().getName();
    /**
     * Set only by loadFirstPlatform; called from onLoaded when a defaultStrategy platform
     * succeeds.
     */
    private PlatformCallback callback;
    private static final int MSG_LOAD_PLATFORMS = 10001;
    /**
     * How long a dispatched tier may go without a success before timeoutRunnable moves on; nothing
     * in this class changes it.
     */
    private int timeoutMs = 2000; //广告超时时间
    private int adType;
    private LoadHandler handler;
    private Game.PosInfo posInfo;
    /**
     * Set true whenever loadPlatforms dispatches a tier and false as soon as any platform counts
     * as a success; while it is false, timeoutRunnable does nothing and allLoadedFailed returns
     * false.
     */
    private boolean retryPending = true;//聚合广告超时判断
    /**
     * Set true once the single-platform path has tried every platform; loadNext then returns at
     * once and the failure callbacks stop advancing tiers.
     */
    private boolean finished = false; //任务是否加载完成标识

    /**
     * 轮次信息
     */
    private int loadRound = 0; //聚合广告加载轮次
    /**
     * Replaced by posInfo.totalCacheCount in the constructor and forced to 1 for banner and feed
     * positions; hasEnoughPlatforms compares the total fill count with it.
     */
    private int totalCacheCount = 2; //需要缓存的广告平台个数，需从广告信息中获取
    private int minPricedCount = 1; //至少需要有一个有价格的平台缓存
    /**
     * Non-priced platforms are only picked while nonPricedCount is below this; the constructor
     * copies it from posInfo.nonPriceCacheCount.
     */
    private int nonPriceCacheLimit = 2; //无价格的缓存数量

    /**
     * The constructor's rounds stop at 4; onCompleted lowers this to 2 and resets loadRound.
     */
    private int maxRounds = 4;//最大轮次，超过轮次不再进行加载

    /**
     * Maps each posId of the current tier to whether its load counted as a success; cleared every
     * time a new tier is dispatched or a round ends.
     */
    private HashMap<String, Boolean> loadResults = new HashMap<>(); //加载状态
    /**
     * Ids actually requested for the current tier; the non-default callbacks ignore any posId that
     * is not in this list.
     */
    private List<String> requestedIds = new ArrayList<>(); //加载的id列表
    /**
     * Index of the next tier for loadNext; loadFallback sets it one past the tier it dispatched,
     * and loadNext treats 0 as having no tier left.
     */
    private int hierarchyIndex; //层级加载
    /**
     * A value above 0 sends loadNext down the single-platform path instead of the tier path.
     */
    private int platformIndex; //平台加载索引


    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Only moves on if no platform in the current tier has succeeded yet.
            if (retryPending) {
                loadNext();
            }
        }
    };

    /**
     * 竞价相关
     */
    private Set<String> biddingIds = new HashSet<>();
    /**
     * Only successful bids are stored, so a failed bid keeps the sizes unequal and sorting waits
     * for biddingTimeoutRunnable.
     */
    private HashMap<String, Boolean> biddingResults = new HashMap<>();

    /**
     * One list per original tier that contained bidding platforms, kept in the original tier
     * order.
     */
    private List<List<Platform>> biddingHierarchies = new ArrayList<>();
    private boolean biddingTimedOut = false;
    private Runnable biddingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Setting this first makes recordBiddingResult ignore any bid reply that arrives
            // later.
            biddingTimedOut = true;
            sortByBiddingPrice();
        }
    };

    /**
     * Bid replies go to this separate listener, so they never touch the tier bookkeeping in
     * loadResults and requestedIds.
     */
    private PlatformListener biddingListener = new PlatformListener() {
        @Override
        public void onLoaded(Platform posInfo, boolean hasCache) {
            recordBiddingResult(posInfo.posId, true);
        }

        @Override
        public void onLoadFailed(Platform posInfo) {
            recordBiddingResult(posInfo.posId, false);
        }

        @Override
        public void onCompleted() {
        }
    };

    /**
     * 动态检测广告数量
     */
    private int pricedCount = 0; //有价格的广告平台缓存数量
    /**
     * Together with pricedCount, refreshed each time hasEnoughPlatforms runs; the tier filters in
     * loadNext and loadFallback compare this with nonPriceCacheLimit.
     */
    private int nonPricedCount = 0; //无价格的广告平台缓存数量

    public AdWaterfallLoader(int type, Game.PosInfo posInfo) {
        adType = type;
        // The thread name adds hashCode so that each instance gets its own looper for LoadHandler.
        HandlerThread handlerThread = new HandlerThread(this.getClass().getName() + this.hashCode());
        handlerThread.start();
        handler = new LoadHandler(handlerThread.getLooper());
        if (posInfo != null) {
            this.posInfo = posInfo;
            totalCacheCount = posInfo.totalCacheCount;
            nonPriceCacheLimit = posInfo.nonPriceCacheCount;
            if (posInfo.posType == AdController.AdType.banner.getValue()
                    || posInfo.posType == AdController.AdType.feed.getValue()) {
                totalCacheCount = 1; //横幅和信息流只需要加载一个
            }
            // Splash positions start no round here, and onCompleted returns early for them as
            // well.
            if (posInfo.posType != AdController.AdType.splash.getValue()) {
                startNextRound();
            }
        }
    }

    /**
     * 开启竞价
     */
    private void startBidding() {
        if (posInfo != null) {

            biddingHierarchies = new ArrayList<>();
            //将竞价平台从各层级中取出，单独分层
            for (Iterator<List<Platform>> it = posInfo.hierarchies.iterator(); it.hasNext(); ) {
                List<Platform> platforms = it.next();
                List<Platform> biddings = new ArrayList<>();

                for (Iterator<Platform> pit = platforms.iterator(); pit.hasNext(); ) {
                    Platform platform = pit.next();
                    if (platform.basePrice == 2) {
                        biddings.add(platform);
                        pit.remove(); //从广告列表中移除
                    }
                }

                // For example, tiers [A(bid), B] and [C(bid)] become [B] and nothing, while
                // biddingHierarchies gets [A] and [C].
                if (platforms.size() == 0) {
                    it.remove(); //整层移除
                }

                if (biddings.size() > 0) {
                    biddingHierarchies.add(biddings);
                }
            }

            if (biddingHierarchies.size() > 0) {
                biddingIds = new HashSet<>();
                biddingResults = new HashMap<>();
                for (List<Platform> platforms : biddingHierarchies) {
                    for (Platform platform : platforms) {
                        if (platform.basePrice == 2) {
                            AdManager.getInstance().requestBid(platform.type, adType,
                                    platform, biddingListener);
                            biddingIds.add(platform.posId);
                        }
                    }
                }
                biddingTimedOut = false;
                // Sorting runs after 2000 ms even if some bid replies never arrive.
                handler.postDelayed(biddingTimeoutRunnable, 2000L);
            } else {
                // With no bidding platforms this round goes straight to the waterfall on the
                // unchanged tiers.
                loadFallback();
            }
        }
    }

    private void recordBiddingResult(String posId, boolean success) {
        if (biddingTimedOut) return;
        if (success) {
            biddingResults.put(posId, true);
        }

        // The timeout is cancelled only when every requested bid has come back successful.
        if (biddingIds.size() == biddingResults.size() && !biddingTimedOut) {
            handler.removeCallbacks(biddingTimeoutRunnable);
            sortByBiddingPrice();
        }
    }

    /**
     * 根据竞价结果进行排序
     */
    private void sortByBiddingPrice() {
        // Shares its monitor with the synchronized methods, because the timeout runs on the
        // handler thread while bid replies may come in elsewhere.
        synchronized (this) {
            if (biddingHierarchies != null && biddingHierarchies.size() > 0) {
                // Key is the biddingPrice of a tier's first platform; tiers with the same key end
                // up as one list.
                LinkedHashMap<Integer, List<Platform>> maps = new LinkedHashMap<>();
                for (List<Platform> platforms : posInfo.hierarchies) {
                    // put returns the list it replaced, and that list's platforms go in front. For
                    // example, tiers [A] at 50 and [B] at 50 become [A, B].
                    List<Platform> samePrice = maps.put(platforms.get(0).biddingPrice, platforms);
                    if (samePrice != null) {
                        platforms.addAll(0, samePrice); //同价的层级合为一层，前一层不丢
                    }
                }

                for (List<Platform> platforms : biddingHierarchies) {
                    //标识竞价结果
                    for (Platform platform : platforms) {
                        // A platform counts as a winner only if its posId reached biddingResults;
                        // after a timeout, late winners stay false.
                        if (biddingResults.containsKey(platform.posId)) {
                            platform.biddingSuccess = true;
                        } else {
                            platform.biddingSuccess = false;
                        }
                    }

                    // A bidding tier goes in front of any tier that has the same price, or becomes
                    // a new entry otherwise.
                    if (maps.containsKey(platforms.get(0).biddingPrice)) {
                        maps.get(platforms.get(0).biddingPrice).addAll(0, platforms);
                    } else {
                        maps.put(platforms.get(0).biddingPrice, platforms);
                    }
                }

                List<Map.Entry<Integer, List<Platform>>> list = new ArrayList<>(maps.entrySet());

                Collections.sort(list, new Comparator<Map.Entry<Integer, List<Platform>>>() {
                    @Override
                    public int compare(Map.Entry<Integer, List<Platform>> o1, Map.Entry<Integer, List<Platform>> o2) {
                        // Sorts by key from highest to lowest; Collections.sort is stable, so
                        // equal keys keep their insertion order. For example, keys 30, 80, 50 end
                        // up as 80, 50, 30.
                        return o1.getKey().intValue() - o2.getKey().intValue() == 0 ?
                                0 : (o1.getKey().intValue() - o2.getKey().intValue() > 0 ? -1 : 1);
                    }
                });

                List<List<Platform>> newPlatforms = new ArrayList<>();
                for (Map.Entry<Integer, List<Platform>> value : list) {
                    newPlatforms.add(value.getValue());
                }
                // Bidding platforms now live inside hierarchies again, so the next round's
                // startBidding pulls them out afresh.
                posInfo.hierarchies = newPlatforms;
            }
            // Runs even when there was nothing to sort, so a timed-out bidding phase still moves
            // on to loading.
            loadFallback();
        }
    }

    /**
     * Runs on the handler thread through handleMessage; an empty list does nothing and arms no
     * timeout.
     */
    private synchronized void loadPlatforms(List<Platform> platforms) {
        if (platforms.size() > 0) {
            retryPending = true;
            handler.removeCallbacks(timeoutRunnable);
            // Re-arming here means the timeout always measures from the most recent dispatched
            // tier.
            handler.postDelayed(timeoutRunnable, timeoutMs); //超时后尝试下一层
            requestedIds.clear();
            loadResults.clear();
            // Every id is registered before any load starts, so a quick reply cannot make
            // loadResults match requestedIds while other requests are still unsent.
            for (Platform platform : platforms) {
                // Failed bidders are skipped in both loops so that the request count matches the
                // dispatches. If only failed bidders remain, nothing is requested and the tier
                // moves on only when timeoutRunnable fires.
                if (platform.basePrice == 2 && !platform.biddingSuccess) {
                    continue; //竞价失败的不加载，不计入请求
                }
                addRequestedId(platform.posId);
            }
            for (Platform platform : platforms) {
                if (platform.basePrice == 2 && !platform.biddingSuccess) {
                    continue;
                }

                // Banner loads use loadBanner; every other type goes through dispatchAd along with
                // its basePrice.
                if (adType == AdController.AdType.banner.getValue()) {
                    AdManager.getInstance().loadBanner(platform.type, adType, platform, this);
                } else {
                    AdManager.getInstance().dispatchAd(platform.type, adType, platform, this, platform.basePrice);
                }
            }
        }
    }

    /**
     * 直接加载下一个平台,如果无下一个平台，则等待下一轮轮询
     *
     */
    private synchronized void loadNext() {
        try {
            // Clearing first makes late callbacks from the previous tier fail isRequested.
            loadResults.clear();
            requestedIds.clear();
            if (this.finished) {
                return;
            }
            if (platformIndex > 0) {
                List<Platform> platforms = AdManager.getInstance().getPlatforms(adType);
                if (platformIndex < platforms.size()) {
                    List<Platform> list = new ArrayList<>();
                    // The single-platform path sends one platform at a time, then moves
                    // platformIndex past it.
                    list.add(platforms.get(platformIndex));
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_LOAD_PLATFORMS;
                    msg.obj = list;
                    handler.sendMessage(msg);
                    platformIndex++;

                } else {//平台已经全部被尝试了一次
                    // Once every platform has been tried, no new round is started from here; only
                    // onCompleted resets finished.
                    finished = true;
                    hierarchyIndex = 0;
                    platformIndex = 0;
                }
            } else if (hierarchyIndex > 0 && hierarchyIndex < posInfo.hierarchies.size()) {
                finished = false;
                List<Platform> platforms = new ArrayList<>();
                for (Platform platform : posInfo.hierarchies.get(hierarchyIndex)) {
                    // Bidding platforms are kept even with a failed bid; loadPlatforms filters
                    // those out later.
                    if (platform.basePrice == 2) { //竞价广告直接加入
                        platforms.add(platform);
                    } else if (platform.basePrice == 1 && platform.adShowCount < platform.limit) {
                        platforms.add(platform);
                    } else if (platform.basePrice == 0 && nonPricedCount < nonPriceCacheLimit
                            && (platform.adShowCount == 0 || platform.adShowCount < platform.limit)) {
                        if (posInfo.posType == AdController.AdType.banner.getValue()) {
                            //gdt和mtg平台失败超过5次则跳过
                            if (platform.type == AdController.AdPlatform.gdt.getValue() || platform.type == AdController.AdPlatform.mtg.getValue()) {
                                // On banner positions, gdt and mtg platforms are dropped after
                                // more than 5 failures.
                                if (platform.failCount > 5) continue;
                                platforms.add(platform);
                                continue;
                            }
                        }
                        platforms.add(platform);
                    }
                }
                if (platforms.size() > 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_LOAD_PLATFORMS;
                    msg.obj = platforms;
                    handler.sendMessage(msg);
                    hierarchyIndex++;
                } else {
                    hierarchyIndex++;
                    // A tier with nothing eligible is skipped by recursing straight into the next
                    // index.
                    this.loadNext();
                }
            } else { //层级已完成， 等待下一个轮询循环
                // All tiers are used up, so the indices are reset before deciding whether another
                // round is needed.
                hierarchyIndex = 0;
                platformIndex = 0;
                retryRound();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void addRequestedId(String posId) {
        requestedIds.add(posId);
    }


    /**
     * 判断所有已请求的平台是否已经失败
     */
    private boolean allLoadedFailed() {
        if (!retryPending) return false;

        if (requestedIds.size() == loadResults.size()) {
            int loadFailCount = 0;
            for (Map.Entry<String, Boolean> entry : loadResults.entrySet()) {
                if (!entry.getValue()) {
                    loadFailCount++;
                }
            }
            if (loadFailCount == loadResults.size()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Starts a fresh cycle of at most 2 rounds, but only if the cache is below target.
     */
    @Override
    public void onCompleted() {
        if (this.posInfo == null) return;
        if (this.posInfo.posType == AdController.AdType.splash.getValue()) return;
        this.loadRound = 0;
        this.maxRounds = 2;
        this.platformIndex = 0;
        this.finished = false;//重置加载完成标识
        if (hasEnoughPlatforms()) {
            return;
        }
        startNextRound();
    }

    /**
     * 判断请求的ID是否已经在列表中
     */
    private boolean isRequested(String posId) {
        for (String id : requestedIds) {
            if (posId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    private void startNextRound() {
        this.loadRound++;
        startBidding();
    }

    /**
     * 走瀑布流进行加载
     */
    private void loadFallback() {
        try {
            List<Platform> platforms = new ArrayList<>();
            for (List<Platform> list : posInfo.hierarchies) {
                for (Platform platform : list) {
                    if (platform.basePrice == 2) {
                        platforms.add(platform);
                    } else if (platform.basePrice == 1 && platform.adShowCount < platform.limit) {
                        platforms.add(platform);
                    } else if (platform.basePrice == 0 &&
                            nonPricedCount < nonPriceCacheLimit && platform.adShowCount < platform.limit) {
                        if (posInfo.posType == AdController.AdType.banner.getValue()) {
                            if (platform.type == AdController.AdPlatform.gdt.getValue() || platform.type == AdController.AdPlatform.mtg.getValue()) {
                                if (platform.failCount > 5) continue;
                                platforms.add(platform);
                                continue;
                            }
                        }
                        platforms.add(platform);
                    }
                }

                if (platforms.size() > 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_LOAD_PLATFORMS;
                    msg.obj = platforms;
                    handler.sendMessage(msg);
                    // For example, if tier 2 is the first one dispatched, hierarchyIndex becomes 3
                    // and loadNext continues from there.
                    hierarchyIndex = posInfo.hierarchies.indexOf(list) + 1;//下次从下一层级开始
                    return;
                }
            }
            // No tier had anything to load, so the round ends at once.
            retryRound();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 轮次判断，未达到最大轮次且缓存不足时开启下一轮
     */
    private void retryRound() {
        loadResults.clear();
        requestedIds.clear();
        // Cancelling the timeout keeps a stale tier from advancing after the round has ended.
        handler.removeCallbacks(timeoutRunnable);
        // For example, with maxRounds 4, a call where loadRound is already 4 stops here; after
        // onCompleted only 2 rounds are allowed.
        if (loadRound >= maxRounds) {
            return;
        }
        if (hasEnoughPlatforms()) {
            return;
        }
        platformIndex = 0;
        finished = false;
        startNextRound();
    }

    /**
     * 动态判断是否达到本轮次需要加载的平台数量
     */
    private boolean hasEnoughPlatforms() {
        List<String> platformIds = new ArrayList<>();
        int tempPricedCache = 0;
        int tempNonPriceCache = 0;
        if (posInfo != null) {
            for (List<Platform> platforms : posInfo.hierarchies) {
                for (Platform platform : platforms) {
                    boolean exists = false;
                    for (String posId : platformIds) {
                        if (posId.equals(platform.posId)) {
                            exists = true;
                        }
                    }
                    if (!exists) {
                        platformIds.add(platform.posId);
                        if (posInfo.posType == AdController.AdType.banner.getValue()) {
                            //过滤掉非csj平台
                            if (platform.type != AdController.AdPlatform.csj.getValue()) {
                                continue;
                            }
                        }
                        if (platform.basePrice == 1 || platform.basePrice == 2) {
                            tempPricedCache += AdManager.getInstance().getFillCount(platform, adType);
                        } else {
                            tempNonPriceCache += AdManager.getInstance().getFillCount(platform, adType);
                        }
                    }
                }
            }
        }
        // Stored as a side effect, because the tier filters read nonPricedCount.
        this.pricedCount = tempPricedCache;
        this.nonPricedCount = tempNonPriceCache;
        if (tempPricedCache >= minPricedCount && (tempPricedCache + tempNonPriceCache) >= totalCacheCount) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized void onLoadFailed(Platform posInfo) {
        // The defaultStrategy path treats a failure of its one requested platform as a cue to try
        // the next platform.
        if (posInfo == null) return;
        String posId = posInfo.posId, posName = posInfo.posName;
        Logger.logMessage(tag, (this.posInfo == null ? AdManager.getInstance().getAdTypeName(adType) :
                this.posInfo.posName) + "加载失败,id:" + posId + ",name:" + posName +
                ((posInfo.basePrice == 2 && !TextUtils.isEmpty(posInfo.mtgBiddingToken)) ? "_竞价成功" : ""));
        //单一任务的加载循环
        if (posInfo.defaultStrategy) {
            if (isRequested(posId)) {
                loadNext();
            }
        } else {
            if (isRequested(posId)) {
                loadResults.put(posId, false); //加载结果
                // Nothing is decided until every requested platform of the tier has reported.
                if (loadResults.size() == requestedIds.size()) {
                    if (allLoadedFailed() && !finished) {
                        loadNext();
                    } else {
                        // If some platform succeeded or finished is set, the tier timeout is
                        // dropped and retryRound runs 2000 ms later to check the cache again.
                        handler.removeCallbacks(timeoutRunnable);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                retryRound();
                            }
                        }, 2000);
                    }
                }
            }
        }
    }

    @Override
    public synchronized void onLoaded(Platform posInfo, boolean isHasCache) {
        if (posInfo == null) return;
        Logger.logMessage(tag, (this.posInfo == null ? AdManager.getInstance().getAdTypeName(adType) :
                this.posInfo.posName) + ",加载成功,id:" + posInfo.posId + ",name:" + posInfo.posName +
                (isHasCache ? "无底价有缓存，加载下一层" : "") +
                ((posInfo.basePrice == 2 && !TextUtils.isEmpty(posInfo.mtgBiddingToken)) ? "_竞价加载成功" : ""));
        //单一任务的加载循环
        if (posInfo.defaultStrategy) {
            // On the defaultStrategy path, a reply with isHasCache is accepted even if its id was
            // not requested.
            if (isHasCache || isRequested(posInfo.posId)) {
                loadResults.put(posInfo.posId, true);
                retryPending = false;
                if (callback != null) {
                    callback.onPlatform(posInfo);
                }
            }
        } else {
            if (isRequested(posInfo.posId)) {
                if (isHasCache) {
                    // A load reported as having a cache is recorded as a failure, so the waterfall
                    // moves on to the next tier.
                    loadResults.put(posInfo.posId, false);
                } else {
                    //横幅只有csj平台算作加载成功
                    if (this.posInfo.posType == AdController.AdType.banner.getValue()) {
                        // On banner positions, only a csj load counts as a success; other
                        // platforms count as failures.
                        if (posInfo.type != AdController.AdPlatform.csj.getValue()) {
                            loadResults.put(posInfo.posId, false);
                        } else {
                            loadResults.put(posInfo.posId, true);
                            retryPending = false;
                        }
                    } else {
                        loadResults.put(posInfo.posId, true);
                        retryPending = false;
                    }
                }

                if (loadResults.size() == requestedIds.size()) {
                    // Uses the same rule as onLoadFailed: if all failed, go to the next tier;
                    // otherwise wait 2000 ms and re-check the round.
                    if (allLoadedFailed() && !finished) {
                        loadNext();
                    } else {
                        handler.removeCallbacks(timeoutRunnable);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                retryRound();
                            }
                        }, 2000);
                    }
                }
            }
        }
    }

    /**
     * 仅加载单一任务，加载第一个，加载完成后会走回调
     */
    public void loadFirstPlatform(PlatformCallback callback) {
        this.callback = callback;
        this.platformIndex = 0;
        List<Platform> platforms = AdManager.getInstance().getPlatforms(adType);
        List<Platform> list = new ArrayList<>();
        list.add(platforms.get(platformIndex));
        Message msg = handler.obtainMessage();
        msg.what = MSG_LOAD_PLATFORMS;
        msg.obj = list;
        handler.sendMessage(msg);
        platformIndex++;
    }

    public interface PlatformCallback {
        /**
         * 平台回调结果
         */
        void onPlatform(Platform posInfo);
    }

    /**
     * 加载处理类
     */
    class LoadHandler extends Handler {

        public LoadHandler(Looper looper) {
            super(looper);
        }

        /**
         * Ignores any other message code and any object that is not a List; the cast is unchecked,
         * and exceptions from loadPlatforms are printed and swallowed.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOAD_PLATFORMS) {
                if (msg.obj == null || !(msg.obj instanceof List)) {
                    return;
                }
                try {
                    loadPlatforms((List<Platform>) msg.obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
