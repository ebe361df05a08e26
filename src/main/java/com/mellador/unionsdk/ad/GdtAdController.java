/*
 * Wraps the GDT ad SDK to load, queue, show and close banner, splash, interstitial, reward video
 * and feed ads for the base controller. Each load method returns early when an ad for the position
 * is already queued and the base price is zero. Otherwise it builds the SDK ad object with a
 * listener, keeps splash, interstitial and reward objects in adCache under a per-load key until
 * the SDK answers, then moves them into the inherited queue and tells the PlatformListener. Show
 * and dismiss methods take queued ads and place their views in the inherited layouts. Every step
 * is reported both as an Umeng event and through the base report methods.
 */
package com.mellador.unionsdk.ad;

import android.content.Context;
import android.graphics.Point;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;
import com.mellador.unionsdk.callback.EventListener;
import com.mellador.unionsdk.ad.AdController.AdType;
import com.mellador.unionsdk.ad.AdController.ShowListener;
import com.mellador.unionsdk.callback.AdLoader;
import com.mellador.unionsdk.callback.PlatformListener;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.model.PosInfo;
import com.mellador.unionsdk.utils.CallbackNames;
import com.mellador.unionsdk.utils.Logger;
import com.mellador.unionsdk.utils.UmengEventReporter;
import com.mellador.unionsdk.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fields such as pendingAds, bannerLayout, feedLayout, callback, bannerListener, feedListener and
 * feedReported are inherited from BaseAdController, so this class shares that state with the base
 * class's queue and notify logic.
 */
public class GdtAdController extends BaseAdController implements AdLoader {
    /**
     * The banner onNoAD handler acts only while this is non-null: it destroys the view, sets the
     * field back to null and clears bannerLayout.
     */
    protected UnifiedBannerView bannerView;
    /**
     * Destroyed by the interstitial onADClosed handler when non-null.
     */
    protected UnifiedInterstitialAD interstitialAd;
    /**
     * Feed view currently attached to feedLayout. showFeed takes a new one from the queue only
     * while this is null, so a dismiss with destroy must clear it before a fresh ad can be shown.
     */
    protected NativeExpressADView feedView;
    /**
     * Together with bannerPosId, names the banner that reportBannerStatus reports for; an empty
     * name makes that method skip all reports.
     */
    protected String bannerPosName;
    protected String bannerPosId;
    /**
     * Holds each SDK ad object from construction until its load callback fires, under keys like
     * "p_1" and "p_2" for two loads of position "p". The entry is removed on both success and
     * failure.
     */
    protected HashMap<String, Object> adCache = new HashMap<>();
    // 同一广告位可能同时有几次加载，各自按加载序号存取
    private final AtomicInteger loadCount = new AtomicInteger();
    /**
     * uptimeMillis at the start of a banner request; banner fill and failure subtract it to report
     * the request time.
     */
    protected long requestStartTime;
    /**
     * Set by showFeed. If both offsets are zero or less, the feed sits bottom-centre; otherwise it
     * is placed at these absolute coordinates.
     */
    private int feedOffsetX;
    private int feedOffsetY;
    private PosInfo[] splashPosInfos;
    private PosInfo[] interstitialPosInfos;
    private PosInfo[] rewardPosInfos;
    private PosInfo[] bannerPosInfos;
    private ShowListener adListener;

    /**
     * The SDK is initialised with appId before the preload request is sent, so any load triggered
     * by that message runs against an initialised SDK.
     */
    public GdtAdController(Context context, String appId, PosInfo[] bannerPosInfos, PosInfo[] splashPosInfos, PosInfo[] interstitialPosInfos, PosInfo[] rewardPosInfos, ShowListener listener) {
        super(context);
        this.bannerPosInfos = bannerPosInfos;
        this.splashPosInfos = splashPosInfos;
        this.interstitialPosInfos = interstitialPosInfos;
        this.rewardPosInfos = rewardPosInfos;
        this.adListener = listener;
        GDTADManager.getInstance().initWith(context, appId);
        if (shouldPreload()) {
            sendRequestMessage();
        }
    }

    @Override
    public void reportAdError(String posName, String errorMsg) {

    }

    /**
     * Repeats the constructor's SDK initialisation for another context or appId.
     */
    public void initSdk(Context context, String appId) {
        GDTADManager.getInstance().initWith(context, appId);
    }

    @Override
    protected void onMessage(Message msg) {
        // Only the inherited messageWhat code reaches onTimeout; all other messages are ignored.
        if (msg.what == messageWhat) {
            onTimeout();
        }
    }

    /**
     * Protected and non-final, so a subclass can override it to handle the timeout message.
     */
    protected void onTimeout() {
        // 暂不处理
    }

    @Override
    protected void notifyAdSuccess(AdType adType, String posId, String posName) {
        notifyAdFilled(adType, posId, posName, true);
    }

    /**
     * Runs the base success logic first. For a banner, the request time is reported only when a
     * bannerListener is set and effectively is true. bannerListener is then cleared in either
     * case, so a later banner fill reports nothing until a new listener is set.
     */
    protected void notifyAdFilled(AdType adType, String posId, String posName, boolean effectively) {
        super.notifyAdSuccess(adType, posId, posName);
        if (adType == AdType.banner) {
            if (null != bannerListener && effectively) {
                //打点上报广告&渠道请求时间
                new UmengEventReporter.UmengEventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - requestStartTime).build().report();
            }
            bannerListener = null;
        }
    }

    @Override
    protected void notifyAdFailure(AdType adType, String posId, String posName) {
        notifyAdFailed(adType, posId, posName, true);
    }

    /**
     * Unlike the fill path, a banner failure reports the request time without checking
     * bannerListener and leaves that field unchanged.
     */
    protected void notifyAdFailed(AdType adType, String posId, String posName, boolean effectively) {
        super.notifyAdFailure(adType, posId, posName);
        if (adType == AdType.banner && effectively) {
            //打点上报广告&渠道请求时间
            new UmengEventReporter.UmengEventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - requestStartTime).build().report();
        }
    }

    @Override
    protected String getPlacement() {
        return gdtPlatformName;
    }

    /**
     * true reports a fill and false reports an impression, in each case both to Umeng and through
     * the base report method.
     */
    protected void reportBannerStatus(boolean available) {
        if (TextUtils.isEmpty(bannerPosName)) {
            return;
        }
        if (available) {
            new UmengEventReporter.UmengEventBuilder("tsa_ad_fill").addParam("ID", bannerPosName).build().report();
            reportFill(bannerPosId, AdType.banner);
        } else {
            new UmengEventReporter.UmengEventBuilder("tsa_ad_impression").addParam("ID", bannerPosName).build().report();
            reportImpression(bannerPosId, AdType.banner);
        }
    }

    /**
     * Example: if pendingAds holds one ad for "p" and basePrice is 0, the listener gets
     * onLoaded(platform, true) and nothing is built. With basePrice 50, a new banner is created
     * even though one is queued.
     */
    public void loadBanner(final Platform platform, final PlatformListener listener, int basePrice) {
        final String posId = platform.posId;
        final String posName = platform.posName;
        if (null != pendingAds && pendingAds.containsKey(posId) && basePrice == 0 && pendingAds.get(posId).size() > 0) {
            if (null != listener) {
                listener.onLoaded(platform, true);
            }
            return;
        }
        // Built on the current activity from Utils, so an activity must be available when this
        // runs.
        UnifiedBannerView banner = new UnifiedBannerView(Utils.getActivity(), posId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError error) {
                if (null != bannerView) {
                    // The error is reported and the failure notified only while a banner view is
                    // held; otherwise the callback does nothing.
                    reportAdError(error.getErrorCode(), error.getErrorMsg(), posName);
                    bannerView.destroy();
                    bannerView = null;
                    bannerLayout.removeAllViews();
                    notifyAdFailure(AdType.banner, posId, posName);
                }
            }

            @Override
            public void onADReceive() {
                // A fill reports availability first and then notifies success, which also reports
                // the banner request time.
                reportBannerStatus(true);
                notifyAdSuccess(AdType.banner, posId, posName);
            }

            @Override
            public void onADExposure() {
                reportBannerStatus(false);
            }

            @Override
            public void onADClosed() {
                if (null != callback) {
                    // false is passed for a banner close; the feed close passes true.
                    callback.onRefresh(false);
                }
                // The closed banner is dismissed with destroy set to true, and only then is the
                // platform listener told the ad completed.
                dismissBanner(posId, posName, true);
                if (null != listener) {
                    listener.onCompleted();
                }
            }

            @Override
            public void onADClicked() {
                reportOnce(AdType.banner, "tsa_ad_click", posName);
                reportClick(posId, AdType.banner);
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADOpenOverlay() {

            }

            @Override
            public void onADCloseOverlay() {

            }
        });
        // The banner object is queued at once, before any SDK fill callback, and the listener is
        // told onLoaded with false to mark a fresh load.
        enqueueAd(posId, banner, basePrice);
        if (null != listener) {
            listener.onLoaded(platform, false);
        }
    }

    /**
     * When both alternate dimensions are positive, bannerLayout is resized to them and the banner
     * gets a 6.4:1 width from the alternate height, so a height of 100 gives 640 by 100. Otherwise
     * the banner spans the screen width, so 1080 wide gives height round(168.75) = 169.
     */
    protected FrameLayout.LayoutParams createBannerLayoutParams() {
        FrameLayout.LayoutParams params;
        if (AdManager.getInstance().getAltWidth() > 0f && AdManager.getInstance().getAltHeight() > 0) {
            // This changes the layout params object of bannerLayout in place; the params returned
            // are a separate object for the banner itself.
            bannerLayout.getLayoutParams().width = (int) AdManager.getInstance().getAltWidth();
            bannerLayout.getLayoutParams().height = (int) AdManager.getInstance().getAltHeight();
            params = new FrameLayout.LayoutParams(Math.round(AdManager.getInstance().getAltHeight() * 6.4f), (int) AdManager.getInstance().getAltHeight());
        } else {
            Point size = new Point();
            Utils.getActivity().getWindowManager().getDefaultDisplay().getSize(size);
            params = new FrameLayout.LayoutParams(size.x, Math.round(size.x / 6.4f));
        }
        return params;
    }

    public void loadSplash(final Platform platform, final PlatformListener listener, int basePrice) {
        final String posId = platform.posId;
        final String posName = platform.posName;
        // The counter advances before the early return, so a skipped load still uses up a sequence
        // number; keys stay unique either way.
        final String cacheKey = posId + "_" + loadCount.incrementAndGet();
        if (null != pendingAds && pendingAds.containsKey(posId) && basePrice == 0 && pendingAds.get(posId).size() > 0) {
            if (null != listener) {
                listener.onLoaded(platform, true);
            }
            return;
        }
        new UmengEventReporter.UmengEventBuilder("tsa_ad_request").addParam("ID", posName).build().report();
        reportRequest(posId, AdType.splash);
        // Captured per call, unlike the shared requestStartTime field, so overlapping splash loads
        // each time their own request.
        final long startTime = SystemClock.uptimeMillis();
        SplashAD ad = new SplashAD(Utils.getActivity(), posId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                // The close callback is sent before rootLayout is detached. Detaching happens only
                // when both contentView and rootLayout exist.
                Utils.dispatchCallback(CallbackNames.splashClose);
                if (null != contentView && null != rootLayout) {
                    rootLayout.removeAllViews();
                    contentView.removeView(rootLayout);
                }
            }

            @Override
            public void onNoAD(AdError error) {
                reportAdError(error.getErrorCode(), error.getErrorMsg(), posName);
                // Request time is reported for failures as well as for loads.
                new UmengEventReporter.UmengEventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                // Removing the entry keeps adCache from holding failed ads.
                adCache.remove(cacheKey);
                notifyAdFailure(AdType.splash, posId, posName);
                if (null != listener) {
                    listener.onLoadFailed(platform);
                }
            }

            @Override
            public void onADLoaded(long l) {
                new UmengEventReporter.UmengEventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                // The object is read from adCache before removal; swapping these two lines would
                // queue null.
                enqueueAd(posId, adCache.get(cacheKey), basePrice);
                adCache.remove(cacheKey);
                new UmengEventReporter.UmengEventBuilder("tsa_ad_fill").addParam("ID", posName).build().report();
                reportFill(posId, AdType.splash);
                if (null != listener) {
                    // false tells the listener the ad was freshly loaded, not taken from the
                    // queue.
                    listener.onLoaded(platform, false);
                }
            }

            @Override
            public void onADExposure() {
                new UmengEventReporter.UmengEventBuilder("tsa_ad_expose").addParam("ID", posName).build().report();
                reportImpression(posId, AdType.splash);
            }

            @Override
            public void onADPresent() {
                // Success is notified when the ad is presented, not when it loads, and only then
                // is the show callback sent to the game side.
                notifyAdSuccess(AdType.splash, posId, posName);
                new UmengEventReporter.UmengEventBuilder("tsa_ad_impression").addParam("ID", posName).build().report();
                Utils.dispatchCallback(CallbackNames.splashShow);
            }

            @Override
            public void onADClicked() {
                reportOnce(AdType.splash, "tsa_ad_click", posName);
                reportClick(posId, AdType.splash);
            }

            @Override
            public void onADTick(long l) {

            }
        }, 3000);
        // The ad is stored before fetchAdOnly so that onADLoaded, which looks it up by cacheKey,
        // can find it.
        adCache.put(cacheKey, ad);
        ad.fetchAdOnly();
    }

    @Override
    public void loadInterstitial(final Platform platform, final PlatformListener listener, int basePrice) {
        final String posId = platform.posId;
        final String posName = platform.posName;
        final String cacheKey = posId + "_" + loadCount.incrementAndGet();
        if (null != pendingAds && pendingAds.containsKey(posId) && basePrice == 0 && pendingAds.get(posId).size() > 0) {
            if (null != listener) {
                listener.onLoaded(platform, true);
            }
            return;
        }
        final long startTime = SystemClock.uptimeMillis();
        UnifiedInterstitialAD interstitial = new UnifiedInterstitialAD(Utils.getActivity(), posId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                new UmengEventReporter.UmengEventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                // If the entry for this load is already gone, the method returns at once: nothing
                // is queued and the listener is not told.
                UnifiedInterstitialAD temp = (UnifiedInterstitialAD) adCache.get(cacheKey);
                if (null == temp) {
                    return;
                }
                // The media listener attached here makes a video error count as an interstitial
                // failure after the ad has loaded.
                temp.setMediaListener(new UnifiedInterstitialMediaListener() {
                    @Override
                    public void onVideoError(AdError error) {
                        reportAdError(error.getErrorCode(), error.getErrorMsg(), posName);
                        notifyAdFailure(AdType.interstitial, posId, posName);
                    }

                    @Override
                    public void onVideoReady(long l) {

                    }

                    @Override
                    public void onVideoInit() {

                    }

                    @Override
                    public void onVideoPageOpen() {

                    }

                    @Override
                    public void onVideoStart() {

                    }

                    @Override
                    public void onVideoLoading() {

                    }

                    @Override
                    public void onVideoPause() {

                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onVideoPageClose() {

                    }
                });
                // Queued with both the base price and the platform's bidding price before the
                // cache entry is dropped.
                addInterstitialAd(posId, temp, basePrice, platform.biddingPrice);
                adCache.remove(cacheKey);
                new UmengEventReporter.UmengEventBuilder("tsa_ad_fill").addParam("ID", posName).build().report();
                reportFill(posId, AdType.interstitial);
                if (null != listener) {
                    listener.onLoaded(platform, false);
                }
            }

            @Override
            public void onADExposure() {
                // Success, impression and the show callback all fire on exposure, not on receipt.
                notifyAdSuccess(AdType.interstitial, posId, posName);
                new UmengEventReporter.UmengEventBuilder("tsa_ad_impression").addParam("ID", posName).build().report();
                reportImpression(posId, AdType.interstitial);
                Utils.dispatchCallback(CallbackNames.interstitialShow);
            }

            @Override
            public void onADClicked() {
                reportOnce(AdType.interstitial, "tsa_ad_click", posName);
                reportClick(posId, AdType.interstitial);
            }

            @Override
            public void onADClosed() {
                // Destroys interstitialAd, if one is held, before the close is notified and the
                // close callback is sent.
                if (null != interstitialAd) {
                    interstitialAd.destroy();
                }
                notifyAdClosed(AdType.interstitial, posId, posName);
                Utils.dispatchCallback(CallbackNames.interstitialClose);
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADOpened() {

            }

            @Override
            public void onNoAD(AdError error) {
                // Only the platform listener is told of the failure; notifyAdFailure is not called
                // here.
                reportAdError(error.getErrorCode(), error.getErrorMsg(), posName);
                new UmengEventReporter.UmengEventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                adCache.remove(cacheKey);
                if (null != listener) {
                    listener.onLoadFailed(platform);
                }
            }

            @Override
            public void onVideoCached() {

            }
        });
        new UmengEventReporter.UmengEventBuilder("tsa_ad_request").addParam("ID", posName).build().report();
        reportRequest(posId, AdType.interstitial);
        // Cached before loadFullScreenAD so that onADReceive can look the object up by cacheKey.
        adCache.put(cacheKey, interstitial);
        interstitial.loadFullScreenAD();
    }

    @Override
    public void loadRewardVideo(final Platform platform, final PlatformListener listener, int basePrice) {
        final String posId = platform.posId;
        final String posName = platform.posName;
        final String cacheKey = posId + "_" + loadCount.incrementAndGet();
        if (null != pendingAds && pendingAds.containsKey(posId) && basePrice == 0 && pendingAds.get(posId).size() > 0) {
            if (null != listener) {
                listener.onLoaded(platform, true);
            }
            return;
        }
        final long startTime = SystemClock.uptimeMillis();
        RewardVideoAD rewardVideoAD = new RewardVideoAD(Utils.getActivity(), posId, new RewardVideoADListener() {

            @Override
            public void onADLoad() {
                new UmengEventReporter.UmengEventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                // Queued with the base and bidding prices, read from adCache before the entry is
                // removed.
                addRewardVideoAd(posId, adCache.get(cacheKey), basePrice, platform.biddingPrice);
                adCache.remove(cacheKey);
                new UmengEventReporter.UmengEventBuilder("tsa_ad_fill").addParam("ID", posName).build().report();
                reportFill(posId, AdType.rewardVideo);
                if (null != listener) {
                    listener.onLoaded(platform, false);
                }
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onADShow() {
                // Showing notifies success and sends the show callback; exposure is reported
                // separately in onADExpose.
                notifyAdSuccess(AdType.rewardVideo, posId, posName);
                new UmengEventReporter.UmengEventBuilder("tsa_ad_impression").addParam("ID", posName).build().report();
                Utils.dispatchCallback(CallbackNames.rewardVideoShow);
            }

            @Override
            public void onADExpose() {
                new UmengEventReporter.UmengEventBuilder("tsa_ad_expose").addParam("ID", posName).build().report();
                reportImpression(posId, AdType.rewardVideo);
            }

            @Override
            public void onReward(Map<String, Object> map) {
                // The reward callback goes to the game only from onReward; onVideoComplete just
                // records an Umeng event.
                Utils.dispatchCallback(CallbackNames.rewardVideoComplete);
            }

            @Override
            public void onADClick() {
                reportOnce(AdType.rewardVideo, "tsa_ad_click", posName);
                reportClick(posId, AdType.rewardVideo);
            }

            @Override
            public void onVideoComplete() {
                new UmengEventReporter.UmengEventBuilder("tsa_ad_reward_done").addParam("ID", posName).build().report();
            }

            @Override
            public void onADClose() {
                notifyAdClosed(AdType.rewardVideo, posId, posName);
                Utils.dispatchCallback(CallbackNames.rewardVideoClose);
            }

            @Override
            public void onError(AdError error) {
                reportAdError(error.getErrorCode(), error.getErrorMsg(), posName);
                new UmengEventReporter.UmengEventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                // The key is checked before removal, so an error arriving after the entry is gone
                // changes nothing.
                if (null != adCache && adCache.containsKey(cacheKey)) {
                    adCache.remove(cacheKey);
                }
                if (null != listener) {
                    listener.onLoadFailed(platform);
                }
            }
        }, false);
        new UmengEventReporter.UmengEventBuilder("tsa_ad_request").addParam("ID", posName).build().report();
        reportRequest(posId, AdType.rewardVideo);
        // Stored before loadAD so that onADLoad can read it back by cacheKey.
        adCache.put(cacheKey, rewardVideoAD);
        rewardVideoAD.loadAD();
    }

    /**
     * The ad is shown only if it has not been shown and more than one second remains before its
     * expiry. With an expiry of 100000 and elapsedRealtime 99500, the test 99500 < 99000 fails, so
     * error 5012 is reported and the failure notified.
     */
    protected void showRewardVideo(String posId, String posName) {
        RewardVideoAD ad = (RewardVideoAD) pollRewardVideoAd(posId);
        if (ad != null && !ad.hasShown()) {
            if (SystemClock.elapsedRealtime() < ad.getExpireTimestamp() - 1000) {
                new UmengEventReporter.UmengEventBuilder("tsa_ad_show").addParam("ID", posName).build().report();
                ad.showAD();
            } else {
                reportAdError(5012, "激励视频缓存过期", posName);
                notifyAdFailure(AdType.rewardVideo, posId, posName);
            }
        } else {
            // A null or already-shown ad is notified as a failure without an error report.
            notifyAdFailure(AdType.rewardVideo, posId, posName);
        }
    }

    protected void showFeedAd(String posId, String posName) {
        // Success is notified even when feedLayout is null and nothing can be positioned.
        notifyAdSuccess(AdType.feed, posId, posName);
        if (null == feedLayout) {
            return;
        }
        // Example: offsets (0, 0) place the feed bottom-centre; (0, 200) is not both zero or less,
        // so gravity is cleared and the layout moves to x 0, y 200.
        if (feedOffsetX <= 0 && feedOffsetY <= 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) feedLayout.getLayoutParams();
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) feedLayout.getLayoutParams();
            params.gravity = Gravity.NO_GRAVITY;
            feedLayout.setX(feedOffsetX);
            feedLayout.setY(feedOffsetY);
        }
    }

    protected void notifyFeedFailed(String posId, String posName) {
        notifyAdFailure(AdType.feed, posId, posName);
    }

    /**
     * Loads one native express ad sized from pixel dimensions. The first returned view is queued,
     * and rendering is left to showFeed.
     */
    public void loadFeed(final Platform platform, float width, float height, final PlatformListener listener, final int basePrice) {
        final String posId = platform.posId;
        final String posName = platform.posName;
        if (null != pendingAds && pendingAds.containsKey(posId) && basePrice == 0 && pendingAds.get(posId).size() > 0) {
            if (null != listener) {
                listener.onLoaded(platform, true);
            }
            return;
        }
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        // Pixels are converted to dp with rounding: width 1080 at density 3 gives (int)(360 + 0.5)
        // = 360. A missing or zero size keeps full width with automatic height.
        if (width > 0 && height > 0) {
            float density = Utils.getActivity().getResources().getDisplayMetrics().density;
            int adSizeWidth = (int) (width / density + 0.5f);
            int adSizeHeight = (int) (height / density + 0.5f);
            adSize = new ADSize(adSizeWidth, adSizeHeight);
        }
        final long startTime = SystemClock.uptimeMillis();
        NativeExpressAD nativeExpressAD = new NativeExpressAD(context, adSize, posId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                new UmengEventReporter.UmengEventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                // An empty or null list counts as a load failure for the listener only, with no
                // error report.
                if (null == list || list.size() <= 0) {
                    if (null != listener) {
                        listener.onLoadFailed(platform);
                    }
                    return;
                }
                new UmengEventReporter.UmengEventBuilder("tsa_ad_fill").addParam("ID", posName).build().report();
                reportFill(posId, AdType.feed);
                // Only the first view is queued; one ad is requested by loadAD(1).
                enqueueAd(posId, list.get(0), basePrice);
                if (null != listener) {
                    listener.onLoaded(platform, false);
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                // A render failure destroys the current feed view and clears the layout before the
                // failure is notified and the callback sent.
                dismissFeed(posId, posName, true);
                notifyFeedFailed(posId, posName);
                Utils.dispatchCallback(CallbackNames.feedRenderFail);
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                // Reached after showFeed calls render. The view is attached first, then showFeedAd
                // positions it using the offsets showFeed stored.
                feedLayout.addView(nativeExpressADView);
                showFeedAd(posId, posName);
                Utils.dispatchCallback(CallbackNames.feedRenderSuccess);
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                new UmengEventReporter.UmengEventBuilder("tsa_ad_impression").addParam("ID", posName).build().report();
                reportImpression(posId, AdType.feed);
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                reportOnce(AdType.feed, "tsa_ad_click", posName);
                reportClick(posId, AdType.feed);
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                // The closed feed is destroyed before the refresh, which passes true here where
                // the banner close passes false.
                dismissFeed(posId, posName, true);
                if (null != callback) {
                    callback.onRefresh(true);
                }
                if (null != listener) {
                    listener.onCompleted();
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onNoAD(AdError adError) {
                reportAdError(adError.getErrorCode(), adError.getErrorMsg(), posName);
                new UmengEventReporter.UmengEventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                if (null != listener) {
                    listener.onLoadFailed(platform);
                }
            }
        });
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(1)
                .setAutoPlayMuted(true) // 自动播放时为静音
                .setDetailPageMuted(true) // 详情页静音
                .build());
        nativeExpressAD.setVideoPlayPolicy(1);
        new UmengEventReporter.UmengEventBuilder("tsa_ad_request").addParam("ID", posName).build().report();
        reportRequest(posId, AdType.feed);
        nativeExpressAD.loadAD(1);
    }

    @Override
    public void showFeed(EventListener listener, String posId, int offsetX, int offsetY, String posName) {
        // The listener and offsets are stored before render, because onRenderSuccess reads the
        // offsets through showFeedAd.
        feedLayout.setVisibility(View.VISIBLE);
        feedReported = false;
        feedListener = listener;
        feedOffsetX = offsetX;
        feedOffsetY = offsetY;
        if (feedView == null) {
            // The layout is cleared only when a queued view exists, so a failed poll leaves any
            // old views in place.
            feedView = (NativeExpressADView) pollAd(posId, false);
            if (feedView != null) {
                feedLayout.removeAllViews();
                feedView.render();
            }
        } else {
            // Re-showing a feed that was only hidden skips rendering and the base impression
            // report, and records the Umeng impression event only.
            notifyAdSuccess(AdType.feed, posId, posName);
            if (feedOffsetX <= 0 && feedOffsetY <= 0) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) feedLayout.getLayoutParams();
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) feedLayout.getLayoutParams();
                params.gravity = Gravity.NO_GRAVITY;
                feedLayout.setX(feedOffsetX);
                feedLayout.setY(feedOffsetY);
            }
            new UmengEventReporter.UmengEventBuilder("tsa_ad_impression").addParam("ID", posName).build().report();
        }
    }

    @Override
    public void dismissFeed(String posId, String posName, boolean destroy) {
        // With destroy set, the view is removed from the queue, destroyed and cleared, so the next
        // showFeed polls a new ad. Without it the layout is only hidden, and feedView is kept for
        // reuse.
        if (destroy) {
            if (null != feedView) {
                removeAd(posId, feedView);
                feedView.destroy();
                feedView = null;
            }
            feedLayout.removeAllViews();
        } else {
            feedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void reportAdError(int errorCode, String errorMsg, String posName) {
        Logger.logMessage(GdtAdController.class.getName(), errorCode + "_" + errorMsg + "_" + posName);
        if (errorCode == 5012) {
            new UmengEventReporter.UmengEventBuilder("tsa_ad_cache_expired").addParam("ID", posName).build().report();
        } else if (errorCode == 5013) {
            new UmengEventReporter.UmengEventBuilder("tsa_ad_request_frequently").addParam("ID", posName).build().report();
        } else {
            // All other codes go into one event with a combined ID: code 4001, message "x" and
            // position "home" give "home_4001_x".
            new UmengEventReporter.UmengEventBuilder("tsa_ad_error").addParam("ID", posName + "_" + errorCode + "_" + errorMsg).build().report();
        }
    }
}
