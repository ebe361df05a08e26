/*
 * Runs the TTAdSdk side of the ad layer for rewarded video, full-screen interstitial, banner,
 * splash and feed ads, on top of BaseAdController, whose store, notify and report helpers it
 * calls. Each load method logs a request to Umeng and reportRequest, asks adNative for the ad by
 * posId, and on success attaches show-time listeners, stores the ad in the base class, reports the
 * fill and calls listener.onLoaded(platform, false); errors and empty results call onLoadFailed.
 * Banner, splash and feed loads return onLoaded(platform, true) without a request when basePrice
 * is 0 and pendingAds already holds an ad for that posId. Show, click, close and render events
 * from the attached listeners go to notify*, report* and Utils.dispatchCallback. adNative is
 * created by initSdk from the constructor, so every load depends on construction having finished.
 */
package com.mellador.unionsdk.ad;

import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.mellador.unionsdk.ad.AdController.AdType;
import com.mellador.unionsdk.ad.AdController.ShowListener;
import com.mellador.unionsdk.callback.PlatformListener;
import com.mellador.unionsdk.dislike.DislikeDialog;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.model.PosInfo;
import com.mellador.unionsdk.utils.CallbackNames;
import com.mellador.unionsdk.utils.Logger;
import com.mellador.unionsdk.utils.UmengEventReporter;
import com.mellador.unionsdk.utils.Utils;

import java.util.List;

/**
 * 穿山甲广告 controller
 */
public class AbstractAdController extends BaseAdController {
    protected TTNativeExpressAd bannerAd;
    protected TTNativeExpressAd feedAd;
    /**
     * When true, a banner that finishes rendering is not put into bannerLayout and no success is
     * notified.
     */
    protected boolean bannerHidden;
    /**
     * Same role as bannerHidden for feed ads: a render that finishes while this is true is
     * dropped.
     */
    protected boolean feedHidden;
    /**
     * Assigned in initSdk; every load method calls into it.
     */
    private TTAdNative adNative;

    /**
     * Initialises the SDK at once, so adNative is ready when the constructor returns.
     */
    public AbstractAdController(Context context, String appId, String appName, PosInfo[] bannerPosInfos, PosInfo[] splashPosInfos, PosInfo[] rewardPosInfos, PosInfo[] interstitialPosInfos, PosInfo[] feedPosInfos, ShowListener listener) {
        super(context);
        initSdk(context, appId, appName);
    }

    /**
     * adNative is obtained only after TTAdSdk.init; calling this again replaces adNative with one
     * from the new setup.
     */
    public void initSdk(Context context, String appId, String appName) {
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(appId)
                .appName(appName)
                .build());
        adNative = TTAdSdk.getAdManager().createAdNative(context);
    }

    /**
     * Returns the base class field csjPlatformName as this controller's placement.
     */
    @Override
    protected String getPlacement() {
        return csjPlatformName;
    }

    @Override
    public void loadRewardVideo(final Platform platform, final PlatformListener listener, final int basePrice) {
        // posId keys the stored ads and the report* calls, while posName labels the Umeng events.
        final String posId = platform.posId;
        final String posName = platform.posName;
        // uptimeMillis is not affected by wall-clock changes; the elapsed time is sent as
        // ad_click_request_time from both the error and the load callback, e.g. a start at 10000
        // and a load at 10750 reports 750.
        final long startTime = SystemClock.uptimeMillis();
        new UmengEventReporter.UmengEventBuilder("union_ad_request").addParam("ID", posName).build().report();
        reportRequest(posId, AdType.rewardVideo);
        adNative.loadRewardVideoAd(new com.bytedance.sdk.openadsdk.AdSlot.Builder().setCodeId(posId).build(), new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                reportAdError(code, message, posName);
                new UmengEventReporter.UmengEventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                if (null != listener) {
                    listener.onLoadFailed(platform);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                new UmengEventReporter.UmengEventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                // The listener is attached before the ad is stored, so events from whatever later
                // shows this ad are reported under this posId and posName.
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        notifyAdSuccess(AdType.rewardVideo, posId, posName);
                        new UmengEventReporter.UmengEventBuilder("union_ad_impression").addParam("ID", posName).build().report();
                        reportImpression(posId, AdType.rewardVideo);
                        Utils.dispatchCallback(CallbackNames.rewardVideoShow);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        // Clicks go through reportOnce, while impressions and fills send a new
                        // Umeng event each time.
                        reportOnce(AdType.rewardVideo, "union_ad_click", posName);
                        reportClick(posId, AdType.rewardVideo);
                    }

                    @Override
                    public void onAdClose() {
                        notifyAdClosed(AdType.rewardVideo, posId, posName);
                        Utils.dispatchCallback(CallbackNames.rewardVideoClose);
                    }

                    @Override
                    public void onVideoComplete() {
                        new UmengEventReporter.UmengEventBuilder("union_ad_reward_done").addParam("ID", posName).build().report();
                    }

                    @Override
                    public void onVideoError() {
                        notifyAdFailure(AdType.rewardVideo, posId, posName);
                    }

                    // Only a verified reward reaches the game's rewardVideoComplete callback;
                    // rewardAmount and rewardName are not passed on.
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        if (rewardVerify) {
                            Utils.dispatchCallback(CallbackNames.rewardVideoComplete);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
                // Stored with both the caller's basePrice and the platform's biddingPrice.
                addRewardVideoAd(posId, ad, basePrice, platform.biddingPrice);
                new UmengEventReporter.UmengEventBuilder("union_ad_fill").addParam("ID", posName).build().report();
                reportFill(posId, AdType.rewardVideo);
                // The ad is stored before onLoaded, so code reacting to onLoaded can already take
                // it from the store.
                if (null != listener) {
                    listener.onLoaded(platform, false);
                }
            }

            @Override
            public void onRewardVideoCached() {

            }
        });
    }

    /**
     * Same flow as loadRewardVideo, but for a full-screen video reported as AdType.interstitial,
     * with no reward or completion event.
     */
    @Override
    public void loadInterstitial(final Platform platform, final PlatformListener listener, final int basePrice) {
        final String posId = platform.posId;
        final String posName = platform.posName;
        final long startTime = SystemClock.uptimeMillis();
        new UmengEventReporter.UmengEventBuilder("union_ad_request").addParam("ID", posName).build().report();
        reportRequest(posId, AdType.interstitial);
        adNative.loadFullScreenVideoAd(new com.bytedance.sdk.openadsdk.AdSlot.Builder().setCodeId(posId).build(), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                reportAdError(code, message, posName);
                new UmengEventReporter.UmengEventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                if (null != listener) {
                    listener.onLoadFailed(platform);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                new UmengEventReporter.UmengEventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        notifyAdSuccess(AdType.interstitial, posId, posName);
                        new UmengEventReporter.UmengEventBuilder("union_ad_impression").addParam("ID", posName).build().report();
                        reportImpression(posId, AdType.interstitial);
                        Utils.dispatchCallback(CallbackNames.interstitialShow);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        reportOnce(AdType.interstitial, "union_ad_click", posName);
                        reportClick(posId, AdType.interstitial);
                    }

                    @Override
                    public void onAdClose() {
                        notifyAdClosed(AdType.interstitial, posId, posName);
                        Utils.dispatchCallback(CallbackNames.interstitialClose);
                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
                addInterstitialAd(posId, ad, basePrice, platform.biddingPrice);
                new UmengEventReporter.UmengEventBuilder("union_ad_fill").addParam("ID", posName).build().report();
                reportFill(posId, AdType.interstitial);
                if (null != listener) {
                    listener.onLoaded(platform, false);
                }
            }

            @Override
            public void onFullScreenVideoCached() {

            }
        });
    }

    public void loadBanner(final Platform platform, final PlatformListener listener, int basePrice) {
        final String posId = platform.posId;
        final String posName = platform.posName;
        // Cache shortcut: with posId "b1" holding one queued ad and basePrice 0 the listener gets
        // onLoaded(platform, true) and nothing is requested, but with basePrice 5 a new request is
        // always made.
        if (null != pendingAds && pendingAds.containsKey(posId) && basePrice == 0 && pendingAds.get(posId).size() > 0) {
            if (null != listener) {
                listener.onLoaded(platform, true);
            }
            return;
        }
        // 期望大小以 dp 计，取游戏配置的 bannerSize
        float density = context.getResources().getDisplayMetrics().density;
        new UmengEventReporter.UmengEventBuilder("union_ad_request").addParam("ID", posName).build().report();
        reportRequest(posId, AdType.banner);
        // Pixel sizes from AdManager are converted to dp, e.g. an alt width of 1080 px at density
        // 3.0 becomes 360 dp. Unlike the other loads, banner loads record no request time.
        adNative.loadBannerExpressAd(new com.bytedance.sdk.openadsdk.AdSlot.Builder().setCodeId(posId).setExpressViewAcceptedSize(AdManager.getInstance().getAltWidth() / density, AdManager.getInstance().getAltHeight() / density).build(), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                reportAdError(code, message, posName);
                if (null != listener) {
                    listener.onLoadFailed(platform);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A successful callback with no ads counts as a load failure.
                if (null == ads || ads.size() <= 0) {
                    if (null != listener) {
                        listener.onLoadFailed(platform);
                    }
                    return;
                }
                // Only the first returned ad is used.
                TTNativeExpressAd ad = ads.get(0);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        reportOnce(AdType.banner, "union_ad_click", posName);
                        reportClick(posId, AdType.banner);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        new UmengEventReporter.UmengEventBuilder("union_ad_impression").addParam("ID", posName).build().report();
                        reportImpression(posId, AdType.banner);
                    }

                    // A render failure removes the banner through dismissBanner and reports a
                    // failure, after the error is logged.
                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        reportAdError(code, msg, posName);
                        dismissBanner(posId, posName, true);
                        notifyAdFailure(AdType.banner, posId, posName);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Render results that arrive while the banner is hidden are dropped.
                        if (bannerHidden) {
                            return;
                        }
                        // Clearing bannerLayout first keeps at most one banner view in it.
                        bannerLayout.removeAllViews();
                        bannerLayout.addView(view);
                        notifyAdSuccess(AdType.banner, posId, posName);
                    }
                });
                // 不感兴趣：关闭 banner
                DislikeDialog dislikeDialog = new DislikeDialog(Utils.getActivity(), ad.getFilterWords());
                // Choosing a dislike reason tells the callback onRefresh(false) before dismissing;
                // the feed version passes true, which is how the two cases are told apart.
                dislikeDialog.setListener(new DislikeDialog.DislikeCallback() {
                    @Override
                    public void onItemSelected(FilterWord filterWord) {
                        if (null != callback) {
                            callback.onRefresh(false);
                        }
                        dismissBanner(posId, posName, true);
                        if (null != listener) {
                            listener.onCompleted();
                        }
                    }
                });
                ad.setDislikeDialog(dislikeDialog);
                // Queued with basePrice before fill is reported and the listener is told.
                enqueueAd(posId, ad, basePrice);
                new UmengEventReporter.UmengEventBuilder("union_ad_fill").addParam("ID", posName).build().report();
                reportFill(posId, AdType.banner);
                if (null != listener) {
                    listener.onLoaded(platform, false);
                }
            }
        });
    }

    public void loadSplash(final Platform platform, final PlatformListener listener, final int basePrice) {
        final String posId = platform.posId;
        final String posName = platform.posName;
        if (null != pendingAds && pendingAds.containsKey(posId) && basePrice == 0 && pendingAds.get(posId).size() > 0) {
            if (null != listener) {
                listener.onLoaded(platform, true);
            }
            return;
        }
        new UmengEventReporter.UmengEventBuilder("union_ad_request").addParam("ID", posName).build().report();
        reportRequest(posId, AdType.splash);
        final long startTime = SystemClock.uptimeMillis();
        // The 3000 passed to loadSplashAd is the SDK's load timeout in milliseconds; when it runs
        // out, onTimeout fires instead of onError.
        adNative.loadSplashAd(new com.bytedance.sdk.openadsdk.AdSlot.Builder().setCodeId(posId).build(), new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                reportAdError(code, message, posName);
                new UmengEventReporter.UmengEventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                if (null != listener) {
                    listener.onLoadFailed(platform);
                }
            }

            @Override
            public void onTimeout() {
                // A timeout only tells the listener; no error event or request time is reported.
                if (null != listener) {
                    listener.onLoadFailed(platform);
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                new UmengEventReporter.UmengEventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        reportOnce(AdType.splash, "union_ad_click", posName);
                        reportClick(posId, AdType.splash);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        notifyAdSuccess(AdType.splash, posId, posName);
                        new UmengEventReporter.UmengEventBuilder("union_ad_impression").addParam("ID", posName).build().report();
                        reportImpression(posId, AdType.splash);
                        Utils.dispatchCallback(CallbackNames.splashShow);
                    }

                    @Override
                    public void onAdSkip() {
                        // Skipping shares the natural-end path, so both send splashClose and tear
                        // down the splash layout.
                        onAdTimeOver();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Utils.dispatchCallback(CallbackNames.splashClose);
                        // The null checks cover a splash that ends before showSplashAd has
                        // attached rootLayout.
                        if (null != contentView && null != rootLayout) {
                            rootLayout.removeAllViews();
                            contentView.removeView(rootLayout);
                        }
                    }
                });
                enqueueAd(posId, ad, basePrice);
                new UmengEventReporter.UmengEventBuilder("union_ad_fill").addParam("ID", posName).build().report();
                reportFill(posId, AdType.splash);
                if (null != listener) {
                    listener.onLoaded(platform, false);
                }
            }
        }, 3000);
    }

    /**
     * Removing rootLayout before adding it puts it on top of contentView and avoids the
     * IllegalStateException that addView throws for a view that already has a parent.
     */
    protected void showSplashAd(String posId, String posName) {
        TTSplashAd splashAd = (TTSplashAd) pollAd(posId);
        if (splashAd != null) {
            contentView.removeView(rootLayout);
            contentView.addView(rootLayout);
            rootLayout.removeAllViews();
            rootLayout.addView(splashAd.getSplashView());
        } else {
            // With no stored splash for posId, a failure is notified instead.
            notifyAdFailure(AdType.splash, posId, posName);
        }
    }

    /**
     * width and height are pixels; they become dp for the request and stay in pixels, along with x
     * and y, for layoutFeed once rendering succeeds.
     */
    public void loadFeed(final Platform platform, final float width, final float height, final int x, final int y, final PlatformListener listener, final int basePrice) {
        final String posId = platform.posId;
        final String posName = platform.posName;
        if (null != pendingAds && pendingAds.containsKey(posId) && basePrice == 0 && pendingAds.get(posId).size() > 0) {
            if (null != listener) {
                listener.onLoaded(platform, true);
            }
            return;
        }
        // 期望大小以 dp 计
        float density = context.getResources().getDisplayMetrics().density;
        // The same cache shortcut as loadBanner applies above: basePrice 0 and a queued ad for
        // posId answer onLoaded(platform, true) with no request.
        final long startTime = SystemClock.uptimeMillis();
        new UmengEventReporter.UmengEventBuilder("union_ad_request").addParam("ID", posName).build().report();
        reportRequest(posId, AdType.feed);
        adNative.loadNativeExpressAd(new com.bytedance.sdk.openadsdk.AdSlot.Builder().setCodeId(posId).setExpressViewAcceptedSize(width / density, height / density).build(), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                reportAdError(code, message, posName);
                new UmengEventReporter.UmengEventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                if (null != listener) {
                    listener.onLoadFailed(platform);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Unlike the banner path, the request time is reported before the empty check, so
                // an empty result still logs it.
                new UmengEventReporter.UmengEventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                if (null == ads || ads.size() <= 0) {
                    if (null != listener) {
                        listener.onLoadFailed(platform);
                    }
                    return;
                }
                TTNativeExpressAd ad = ads.get(0);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        reportOnce(AdType.feed, "union_ad_click", posName);
                        reportClick(posId, AdType.feed);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        new UmengEventReporter.UmengEventBuilder("union_ad_impression").addParam("ID", posName).build().report();
                        reportImpression(posId, AdType.feed);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        reportAdError(code, msg, posName);
                        dismissFeed(posId, posName, true);
                        notifyAdFailure(AdType.feed, posId, posName);
                        // Render failure also reaches the game through feedRenderFail after
                        // dismissFeed and the failure notice.
                        Utils.dispatchCallback(CallbackNames.feedRenderFail);
                    }

                    @Override
                    public void onRenderSuccess(View view, float w, float h) {
                        if (feedHidden) {
                            return;
                        }
                        // Lays out at the width and height given to loadFeed, not at the w and h
                        // the SDK reports.
                        layoutFeed(view, x, y, width, height);
                        notifyAdSuccess(AdType.feed, posId, posName);
                        Utils.dispatchCallback(CallbackNames.feedRenderSuccess);
                    }
                });
                // 不感兴趣：关闭信息流
                DislikeDialog dislikeDialog = new DislikeDialog(Utils.getActivity(), ad.getFilterWords());
                // Feed dislike dismisses first and then calls onRefresh(true), the reverse of the
                // banner order.
                dislikeDialog.setListener(new DislikeDialog.DislikeCallback() {
                    @Override
                    public void onItemSelected(FilterWord filterWord) {
                        dismissFeed(posId, posName, true);
                        if (null != callback) {
                            callback.onRefresh(true);
                        }
                        if (null != listener) {
                            listener.onCompleted();
                        }
                    }
                });
                ad.setDislikeDialog(dislikeDialog);
                enqueueAd(posId, ad, basePrice);
                new UmengEventReporter.UmengEventBuilder("union_ad_fill").addParam("ID", posName).build().report();
                reportFill(posId, AdType.feed);
                if (null != listener) {
                    listener.onLoaded(platform, false);
                }
            }
        });
    }

    /**
     * 取队列中的信息流广告渲染，没有则先加载一个
     */
    protected void loadFeedAd(final String posId, final int x, final int y) {
        // A stored ad is rendered straight away; its view reaches feedLayout through the
        // onRenderSuccess listener set in loadFeed.
        feedAd = (TTNativeExpressAd) pollAd(posId, false);
        if (feedAd != null) {
            // Clears the previous feed view before the new render adds one.
            releaseAd();
            feedAd.render();
            return;
        }
        // With nothing stored, loads a feed ad whose posName is posId, sized by AdManager's size,
        // with basePrice 0; onLoaded re-enters loadFeedAd to poll again, and a load failure is
        // notified as a feed failure.
        loadFeed(new Platform(AdController.AdPlatform.csj.getValue(), posId, posId), AdManager.getInstance().getSizeWidth(), AdManager.getInstance().getSizeHeight(), x, y, new PlatformListener() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onLoadFailed(Platform platform) {
                notifyAdFailure(AdType.feed, posId, posId);
            }

            @Override
            public void onLoaded(Platform platform, boolean hasCache) {
                loadFeedAd(posId, x, y);
            }
        }, 0);
    }

    /**
     * 清空信息流视图
     */
    protected void releaseAd() {
        feedLayout.removeAllViews();
    }

    /**
     * 信息流视图放入 feedLayout；x、y 都不大于 0 时放在底部居中
     */
    protected void layoutFeed(View view, int x, int y, float width, float height) {
        // The view is added at its pixel size.
        feedLayout.addView(view, new FrameLayout.LayoutParams((int) width, (int) height));
        // Casting requires feedLayout's own layout params to be FrameLayout.LayoutParams, or a
        // ClassCastException is thrown.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) feedLayout.getLayoutParams();
        // x 0 and y 0 put the feed at bottom centre; x 10 and y 0 take the else branch and place
        // it at pixel (10, 0) through setX and setY.
        if (x <= 0 && y <= 0) {
            params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        } else {
            params.gravity = Gravity.NO_GRAVITY;
            feedLayout.setX(x);
            feedLayout.setY(y);
        }
    }

    @Override
    public void reportAdError(int errorCode, String errorMsg, String posName) {
        // Logged and reported as posName_code_message, e.g. posName "p1", code 5 and message "no
        // fill" give "p1_5_no fill" as the Umeng ID.
        Logger.logMessage(AbstractAdController.class.getName(), errorCode + "_" + errorMsg + "_" + posName);
        new UmengEventReporter.UmengEventBuilder("union_ad_error").addParam("ID", posName + "_" + errorCode + "_" + errorMsg).build().report();
    }

    @Override
    public void reportAdError(String posName, String errorMsg) {

    }
}
