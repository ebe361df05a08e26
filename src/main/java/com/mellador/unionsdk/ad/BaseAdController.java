/*
 * Holds per-placement caches of loaded third-party ads and the shared plumbing that subclasses use
 * to show them. Loaded ads go into one of three maps keyed by placement id: a first-in-first-out
 * queue for general ads, and lists sorted by price for reward videos and interstitials; the show
 * methods then take from the front. A private HandlerThread receives request messages and passes
 * them to onMessage, which subclasses override. setupLayouts has to run before banner or feed
 * views are attached, because it creates those container layouts on the UI thread. Listener
 * fields, per-type report-once flags and stat-event helpers are shared with subclasses.
 */
package com.mellador.unionsdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mellador.unionsdk.ad.AdManager.AdListener;
import com.mellador.unionsdk.callback.AdSource;
import com.mellador.unionsdk.callback.EventListener;
import com.mellador.unionsdk.callback.PlatformListener;
import com.mellador.unionsdk.model.AdModel;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.StatEventSender.StatEventBuilder;
import com.mellador.unionsdk.utils.UmengEventReporter.UmengEventBuilder;
import com.mellador.unionsdk.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 广告base controller
 */
public abstract class BaseAdController implements AdSource {
    /**
     * Message code sent by sendRequestMessage; a subclass can match it in onMessage to start an ad
     * request.
     */
    protected final int messageWhat = 10001;
    protected Context context;
    protected ViewGroup rootLayout;
    protected ViewGroup contentView;
    protected ViewGroup bannerLayout;
    protected ViewGroup feedLayout;
    /**
     * General ad queue per placement id: enqueueAd appends at the tail and pollAd reads from the
     * head, so the oldest loaded ad is served first.
     */
    protected HashMap<String, LinkedList<Object>> pendingAds = new HashMap<>();
    /**
     * Reward video cache per placement id, kept sorted from highest to lowest price by
     * addRewardVideoAd.
     */
    protected HashMap<String, List<AdModel>> rewardVideoAds = new HashMap<>();
    /**
     * Interstitial cache per placement id, kept sorted from highest to lowest price by
     * addInterstitialAd.
     */
    protected HashMap<String, List<AdModel>> interstitialAds = new HashMap<>();
    /**
     * Runs on its own background looper rather than the main thread, so onMessage should not touch
     * views directly.
     */
    protected AdHandler handler;
    protected EventListener splashListener;
    protected EventListener bannerListener;
    protected EventListener rewardVideoListener;
    protected EventListener interstitialListener;
    protected EventListener feedListener;
    protected AdListener callback;

    public BaseAdController(Context context) {
        this.context = context;
        // getLooper returns null on a thread that has not been started, so start has to come
        // before it. The thread is named after the concrete subclass.
        HandlerThread handlerThread = new HandlerThread(this.getClass().getName());
        handlerThread.start();
        handler = new AdHandler(handlerThread.getLooper());
    }

    /**
     * 入列广告
     *
     * @param placementId 广告位
     * @param ad
     */
    synchronized protected void enqueueAd(String placementId, Object ad, int baseEcpm) {
        // Example with no floor price (baseEcpm 0): the first ad for a placement is queued and a
        // second is dropped while the first is still there. With a non-zero floor, every ad is
        // appended, so three loads with baseEcpm 50 leave three queued.
        if (baseEcpm == 0 && pendingAds.containsKey(placementId)
                && pendingAds.get(placementId).size() > 0) { // queue is not empty, 在没有基底价的情况下, 如果有该队列, 而且队列长度, 则不添加
            return;
        }
        if (pendingAds.containsKey(placementId)) {
            pendingAds.get(placementId).addLast(ad);
        } else {
            LinkedList<Object> l = new LinkedList<>();
            l.addFirst(ad);
            pendingAds.put(placementId, l);
        }
    }

    /**
     * Returns the live map for the reward video or interstitial type, not a copy, so callers see
     * and can change the cache. Any other type yields null.
     */
    @Override
    public HashMap<String, List<AdModel>> getAdCache(int adType) {
        if (adType == AdController.AdType.rewardVideo.getValue()) {
            return rewardVideoAds;
        } else if (adType == AdController.AdType.interstitial.getValue()) {
            return interstitialAds;
        }
        return null;
    }

    /**
     * 视频入列广告
     *
     * @param placementId
     * @param ad
     * @param price
     */
    synchronized protected void addRewardVideoAd(String placementId, Object ad, int baseEcpm, int price) {
        // Same floor-price rule as enqueueAd: with baseEcpm 0, only one ad per placement is cached
        // until it is polled.
        if (baseEcpm == 0 && rewardVideoAds.containsKey(placementId)
                && rewardVideoAds.get(placementId).size() > 0) { // queue is not empty, 在没有基底价的情况下, 如果有该队列, 而且队列长度, 则不添加
            return;
        }
        // Wraps the raw ad so its bid price travels with it for sorting.
        AdModel adModel = new AdModel();
        adModel.thirdPartAd = ad;
        adModel.price = price;
        adModel.basePrice = baseEcpm;
        if (rewardVideoAds.containsKey(placementId)) {
            rewardVideoAds.get(placementId).add(adModel);
            // Re-sorting after each insert keeps the list in descending price order. For example,
            // prices 30, 80 and 50 end up as 80, 50, 30, and pollRewardVideoAd takes the 80 ad
            // first. Collections.sort is stable, so equal prices keep their arrival order.
            Collections.sort(rewardVideoAds.get(placementId), new Comparator() {
                @Override
                public int compare(Object o, Object t1) {
                    return comparePrice((AdModel) o, (AdModel) t1);
                }

                public int comparePrice(AdModel lhs, AdModel rhs) {
                    // Returns a negative value when lhs is more expensive, which puts higher
                    // prices first; equal prices give 0.
                    return lhs.price - rhs.price == 0 ? 0 : (lhs.price - rhs.price > 0 ? -1 : 1);
                }
            });
        } else {
            // The first ad for a placement needs no sort.
            List<AdModel> adList = new ArrayList<>();
            adList.add(adModel);
            rewardVideoAds.put(placementId, adList);
        }
    }

    /**
     * 插屏入列广告
     *
     * @param placementId
     * @param ad
     * @param price
     */
    synchronized protected void addInterstitialAd(String placementId, Object ad, int baseEcpm, int price) {
        // Same floor-price rule as enqueueAd: with baseEcpm 0, only one ad per placement is cached
        // until it is polled.
        if (baseEcpm == 0 && interstitialAds.containsKey(placementId)
                && interstitialAds.get(placementId).size() > 0) { // queue is not empty, 在没有基底价的情况下, 如果有该队列, 而且队列长度, 则不添加
            return;
        }
        AdModel adModel = new AdModel();
        adModel.thirdPartAd = ad;
        adModel.price = price;
        adModel.basePrice = baseEcpm;
        if (interstitialAds.containsKey(placementId)) {
            interstitialAds.get(placementId).add(adModel);
            // Descending price order, so pollInterstitialAd serves the highest bid first; equal
            // prices keep their arrival order.
            Collections.sort(interstitialAds.get(placementId), new Comparator() {
                @Override
                public int compare(Object o, Object t1) {
                    return comparePrice((AdModel) o, (AdModel) t1);
                }

                public int comparePrice(AdModel lhs, AdModel rhs) {
                    return lhs.price - rhs.price == 0 ? 0 : (lhs.price - rhs.price > 0 ? -1 : 1);
                }
            });
        } else {
            List<AdModel> adList = new ArrayList<>();
            adList.add(adModel);
            interstitialAds.put(placementId, adList);
        }
    }

    /**
     * 轮询广告
     *
     * @param placementId
     * @return
     */
    protected Object pollRewardVideoAd(String placementId) {
        // Takes the head of the sorted list, which is the highest-priced cached ad, and removes
        // it. Returns the wrapped third-party object, or null when nothing is cached for the
        // placement.
        if (rewardVideoAds.containsKey(placementId) && rewardVideoAds.get(placementId).size() > 0) {
            AdModel ad = rewardVideoAds.get(placementId).get(0);
            rewardVideoAds.get(placementId).remove(ad);
            return ad.thirdPartAd;
        } else {
            return null;
        }
    }

    /**
     * 轮询广告
     *
     * @param placementId
     * @return
     */
    protected Object pollInterstitialAd(String placementId) {
        // Same as pollRewardVideoAd, but for the interstitial cache: removes and returns the
        // highest-priced ad, or returns null.
        if (interstitialAds.containsKey(placementId) && interstitialAds.get(placementId).size() > 0) {
            AdModel ad = interstitialAds.get(placementId).get(0);
            interstitialAds.get(placementId).remove(ad);
            return ad.thirdPartAd;
        } else {
            return null;
        }
    }

    /**
     * 轮询广告
     *
     * @param placementId
     * @return
     */
    protected Object pollAd(String placementId) {
        // Consuming read: the returned ad leaves the queue.
        return pollAd(placementId, true);
    }

    /**
     * 轮询广告
     *
     * @param placementId
     * @param remove
     * @return
     */
    protected Object pollAd(String placementId, boolean remove) {
        // With remove false, the head is only peeked. The caller can then hold the ad while it
        // still counts in getCacheCount, and drop it later with removeAd.
        if (pendingAds.containsKey(placementId) && pendingAds.get(placementId).size() > 0) {
            Object ad = pendingAds.get(placementId).getFirst();
            if (remove) {
                pendingAds.get(placementId).removeFirst();
            }
            return ad;
        } else {
            return null;
        }
    }

    /**
     * 移除广告
     *
     * @param placementId
     * @param ad
     */
    protected boolean removeAd(String placementId, Object ad) {
        // Removes the first element equal to ad. Returns false when the placement is unknown, its
        // queue is empty, or the queue does not hold this ad.
        if (pendingAds.containsKey(placementId) && pendingAds.get(placementId).size() > 0 && pendingAds.get(placementId).contains(ad)) {
            pendingAds.get(placementId).remove(ad);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 清空所有视图
     */
    public void clearContentViews() {
        // Removes every child of the activity content view, including the banner and feed
        // containers that setupLayouts added to it.
        if (this.contentView != null) {
            this.contentView.removeAllViews();
        }
    }

    /**
     * 发送请求广告消息
     */
    protected void sendRequestMessage() {
        // The message is handled later, on the handler thread, through onMessage.
        if (handler != null) {
            Message msg = new Message();
            msg.what = messageWhat;
            handler.sendMessage(msg);
        }
    }

    /**
     * Like sendRequestMessage, but with a code and payload chosen by the caller, for subclasses to
     * dispatch in onMessage.
     */
    protected void sendMessage(int what, Object obj) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    /**
     * 设置布局
     */
    public void setupLayouts() {
        // Does nothing when no activity is available. View creation is posted to the UI thread, so
        // if this is called from another thread the layout fields may still be null when it
        // returns.
        if (Utils.getActivity() != null) {
            Utils.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //这里获取activity的contentView
                        contentView = Utils.getActivity().findViewById(android.R.id.content);
                        // rootLayout is created and sized here but is not added to any parent in
                        // this method.
                        rootLayout = new FrameLayout(Utils.getActivity());
                        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        //banner
                        bannerLayout = new FrameLayout(Utils.getActivity());
                        FrameLayout.LayoutParams bannerLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The banner container spans the full width and sits at the bottom of the
                        // content view.
                        bannerLp.gravity = Gravity.BOTTOM | Gravity.CENTER;
                        bannerLayout.setLayoutParams(bannerLp);
                        contentView.addView(bannerLayout);
                        //feed
                        feedLayout = new FrameLayout(Utils.getActivity());
                        FrameLayout.LayoutParams feedLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // No gravity is set for the feed container, so it starts at the top-left
                        // corner; subclasses position it later.
                        feedLayout.setLayoutParams(feedLp);
                        contentView.addView(feedLayout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The show, dismiss, bid and destroy methods here are empty defaults; each platform subclass
     * overrides the ones it supports.
     */
    @Override
    public void showSplash(EventListener listener) {

    }

    @Override
    public void setBannerSize(EventListener listener, int width, int height) {

    }

    @Override
    public void showFeed(EventListener listener, String posId, int x, int y, String posName) {

    }

    @Override
    public void showSplash(EventListener listener, String posId, String posName) {

    }

    @Override
    public void requestBid(Platform platform, PlatformListener listener) {

    }

    @Override
    public void dismissBanner(String posId, String posName, boolean destroy) {

    }

    @Override
    public void showBanner(EventListener listener) {

    }

    @Override
    public void showBanner(EventListener listener, String posId, String posName) {

    }

    @Override
    public void dismissFeed(String posId, String posName, boolean destroy) {

    }

    @Override
    public void showRewardVideo(EventListener listener) {

    }

    @Override
    public void showRewardVideo(EventListener listener, String posId, String posName) {

    }

    @Override
    public void destroyAllAds() {

    }

    @Override
    public void showInterstitial(EventListener listener) {

    }

    @Override
    public void showInterstitial(EventListener listener, String posId, String posName) {

    }

    @Override
    public void hideBannerLayout() {
        // Only hides the container; its child views and any loaded ad stay in place.
        if (this.bannerLayout != null) {
            this.bannerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideFeedLayout() {
        if (this.feedLayout != null) {
            this.feedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideBanner() {
    }

    @Override
    public int getCacheCount(String posId, int adType) {
        // Counts cached ads for one placement in the store that matches adType. Any type other
        // than reward video or interstitial reads the general queue, and an unknown placement
        // gives 0.
        int result = 0;
        if (adType == AdController.AdType.rewardVideo.getValue()) {
            if (rewardVideoAds != null && rewardVideoAds.containsKey(posId)) {
                result = rewardVideoAds.get(posId).size();
            }
        } else if (adType == AdController.AdType.interstitial.getValue()) {
            if (interstitialAds != null && interstitialAds.containsKey(posId)) {
                result = interstitialAds.get(posId).size();
            }
        } else {
            if (pendingAds != null && pendingAds.containsKey(posId)) {
                result = pendingAds.get(posId).size();
            }
        }
        return result;
    }

    /**
     * Forwards every message to onMessage, on the background looper given by the constructor.
     */
    protected class AdHandler extends Handler {
        public AdHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onMessage(msg);
        }
    }

    /**
     * Empty hook; subclasses handle messageWhat and their own codes here.
     */
    protected void onMessage(Message msg) {
    }

    /**
     * Empty by default, so no close callback fires unless a subclass overrides this.
     */
    protected void notifyAdClosed(AdController.AdType type, String posId, String posName) {
    }

    /**
     * Sends a show event to the listener stored for that ad type; when that listener is null,
     * nothing happens.
     */
    protected void notifyAdSuccess(AdController.AdType type, String posId, String posName) {
        switch (type) {
            case splash:
                if (splashListener != null) {
                    splashListener.onShow(posId, posName);
                }
                break;
            case banner:
                if (bannerListener != null) {
                    bannerListener.onShow(posId, posName);
                }
                break;
            case rewardVideo:
                if (rewardVideoListener != null) {
                    rewardVideoListener.onShow(posId, posName);
                }
                break;
            case interstitial:
                if (interstitialListener != null) {
                    interstitialListener.onShow(posId, posName);
                }
                break;
            case feed:
                if (feedListener != null) {
                    feedListener.onShow(posId, posName);
                }
                break;
        }
    }

    /**
     * Same dispatch as notifyAdSuccess, but it calls onFail.
     */
    protected void notifyAdFailure(AdController.AdType type, String posId, String posName) {
        switch (type) {
            case splash:
                if (splashListener != null) {
                    splashListener.onFail(posId, posName);
                }
                break;
            case banner:
                if (bannerListener != null) {
                    bannerListener.onFail(posId, posName);
                }
                break;
            case rewardVideo:
                if (rewardVideoListener != null) {
                    rewardVideoListener.onFail(posId, posName);
                }
                break;
            case interstitial:
                if (interstitialListener != null) {
                    interstitialListener.onFail(posId, posName);
                }
                break;
            case feed:
                if (feedListener != null) {
                    feedListener.onFail(posId, posName);
                }
                break;
        }
    }

    /*****************************上报******************************/

    protected boolean bannerReported = false;
    /**
     * These flags, together with bannerReported, gate reportOnce. Subclass show methods reset the
     * matching flag to false, so each showing reports at most once.
     */
    protected boolean splashReported = false;
    protected boolean rewardVideoReported = false;
    protected boolean interstitialReported = false;
    protected boolean feedReported = false;

    /**
     * Sends the event for posName only the first time after the type's flag was cleared. For
     * example, two banner calls after showBanner reset the flag produce one report.
     */
    protected void reportOnce(AdController.AdType type, String event, String posName) {
        switch (type) {
            case banner:
                if (bannerReported) {
                    return;
                }
                bannerReported = true;
                break;
            case splash:
                if (splashReported) {
                    return;
                }
                splashReported = true;
                break;
            case rewardVideo:
                if (rewardVideoReported) {
                    return;
                }
                rewardVideoReported = true;
                break;
            case interstitial:
                if (interstitialReported) {
                    return;
                }
                interstitialReported = true;
                break;
            case feed:
                if (feedReported) {
                    return;
                }
                feedReported = true;
                break;
        }
        // Reached only when the type's flag was false on entry; the flag is already set by this
        // point.
        new UmengEventBuilder(event).addParam("ID", posName).build().report();
    }

    /**
     * Event names and labels are non-final fields, so a subclass can change what sendReport sends.
     */
    protected String requestEventName = "ad_request";
    protected String requestEventLabel = "广告请求";
    protected String fillEventName = "ad_fill";
    protected String fillEventLabel = "广告填充";
    protected String impressionEventName = "ad_impression";
    protected String impressionEventLabel = "广告展示";
    protected String clickEventName = "ad_click";
    protected String clickEventLabel = "广告点击";

    /**
     * Subclasses override this to turn preloading off, as TtAdController does.
     */
    protected boolean shouldPreload() {
        return true;
    }

    /**
     * Placement value attached to every stat event sent by the report helpers.
     */
    protected abstract String getPlacement();

    /**
     * The four report helpers differ only in the event name and label they pass to sendReport.
     */
    protected void reportRequest(String unitId, AdController.AdType adType) {
        sendReport(requestEventName, requestEventLabel, getPlacement(), unitId, adType);
    }

    protected void reportFill(String unitId, AdController.AdType adType) {
        sendReport(fillEventName, fillEventLabel, getPlacement(), unitId, adType);
    }

    protected void reportImpression(String unitId, AdController.AdType adType) {
        sendReport(impressionEventName, impressionEventLabel, getPlacement(), unitId, adType);
    }

    protected void reportClick(String unitId, AdController.AdType adType) {
        sendReport(clickEventName, clickEventLabel, getPlacement(), unitId, adType);
    }

    /**
     * Builds one stat event with the placement, the unit id and a readable ad-type name, then
     * sends it straight away.
     */
    private void sendReport(String event, String label, String placement, String unitId, AdController.AdType adType) {
        StatEventBuilder eventBuilder = new StatEventBuilder(event, label);
        eventBuilder.addParam("placement", placement);
        eventBuilder.addParam("unitId", unitId);
        eventBuilder.addParam("ad_t", adTypeName(adType));
        eventBuilder.build().send();
    }

    /**
     * Maps the enum to the label sent as ad_t; interstitial is labelled as a full-screen video,
     * and an unmatched value yields an empty string.
     */
    private String adTypeName(AdController.AdType adType) {
        switch (adType) {
            case banner:
                return "banner";
            case splash:
                return "开屏";
            case rewardVideo:
                return "激励视频";
            case interstitial:
                return "全屏视频";
            case feed:
                return "信息流";
            default:
                return "";
        }
    }

    /**
     * Platform display names for subclasses to use; nothing in this class reads them.
     */
    protected String csjPlatformName = "穿山甲";
    protected String gdtPlatformName = "广点通";
    protected String mtgPlatformName = "MTG";
    protected String kuaishouPlatformName = "快手";
}
