/*
 * Connects KsAdSDK to the controller's reward video and interstitial (full screen video) flow. A
 * load method builds a KsScene from the numeric position id and reports the request. On load it
 * attaches an interaction listener to the first ad in the list, pools the ad with its prices and
 * tells the PlatformListener. A show method polls the pool and plays the ad, in landscape when the
 * activity is landscape. Interaction callbacks feed the reporting helpers, the notifyAd* methods
 * and Utils.dispatchCallback, so close events reach the listener stored by the matching show
 * method.
 */
package com.mellador.unionsdk.ad;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.SdkConfig;
import com.mellador.unionsdk.callback.EventListener;
import com.mellador.unionsdk.callback.AdLoader;
import com.mellador.unionsdk.callback.PlatformListener;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.CallbackNames;
import com.mellador.unionsdk.utils.Logger;
import com.mellador.unionsdk.utils.UmengEventReporter;
import com.mellador.unionsdk.utils.Utils;

import java.util.List;

public class KsAdProvider extends BaseAdController implements AdLoader {

    /**
     * Initialises the SDK with the given app id and name, notifications on and debug off, before
     * any load uses KsAdSDK.getLoadManager.
     */
    public KsAdProvider(Context context, String appId, String appName) {
        super(context);
        KsAdSDK.init(context, new SdkConfig.Builder()
                .appId(appId)
                .appName(appName)
                .showNotification(true)
                .debug(false)
                .build()
        );
    }

    /**
     * Runs the same SDK initialisation as the constructor with the given values.
     */
    public void initSdk(Context context, String appId, String appName) {
        KsAdSDK.init(context, new SdkConfig.Builder()
                .appId(appId)
                .appName(appName)
                .showNotification(true)
                .debug(false)
                .build()
        );
    }

    @Override
    protected String getPlacement() {
        return kuaishouPlatformName;
    }

    @Override
    public void loadRewardVideo(Platform p, PlatformListener listener, int basePrice) {
        String posId = p.posId;
        String posName = p.posName;
        // A pooled ad answers the request only when basePrice is 0 and the pool for posId holds at
        // least one ad. In that case onLoaded(p, true) fires with no SDK call. For example, with
        // one ad pooled, basePrice 0 returns at once, while basePrice 5 loads again.
        if (pendingAds != null && pendingAds.containsKey(posId) && basePrice == 0
                && pendingAds.get(posId).size() > 0) {
            if (listener != null) {
                listener.onLoaded(p, true);
            }
            return;
        }
        // Long.parseLong throws NumberFormatException for a non-numeric posId, before anything is
        // reported.
        KsScene scene = new KsScene.Builder(Long.parseLong(posId)).build();
        new UmengEventReporter.UmengEventBuilder("ks_ad_request")
                .addParam("ID", posName)
                .build()
                .report();
        reportRequest(posId, AdController.AdType.rewardVideo);
        // Taken before the load. Both result callbacks report the current uptime minus this as
        // "ad_click_request_time"; a start at 1000 ms answered at 1850 ms gives 850.
        final long requestTime = SystemClock.uptimeMillis();
        KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                new UmengEventReporter.UmengEventBuilder("ad_click_request_time")
                        .addParam("ID", posName)
                        .setValue(SystemClock.uptimeMillis() - requestTime)
                        .build()
                        .report();
                reportAdError(i, s, posName);
                if (listener != null) {
                    listener.onLoadFailed(p);
                }
            }

            @Override
            public void onRequestResult(int i) {

            }

            @Override
            public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
                new UmengEventReporter.UmengEventBuilder("ad_click_request_time")
                        .addParam("ID", posName)
                        .setValue(SystemClock.uptimeMillis() - requestTime)
                        .build()
                        .report();
                // Only the first ad of a non-empty list is used; a null or empty list counts as a
                // failed load.
                if (list != null && list.size() > 0) {
                    new UmengEventReporter.UmengEventBuilder("ks_ad_fill")
                            .addParam("ID", posName)
                            .build()
                            .report();
                    reportFill(posId, AdController.AdType.rewardVideo);
                    KsRewardVideoAd rewardVideoAd = list.get(0);
                    // The listener is attached before the ad is pooled, so every event after it is
                    // shown goes through this provider's reporting and notify calls.
                    rewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            // The click goes through reportOnce keyed by ad type, and reportClick
                            // also records it for posId.
                            reportOnce(AdController.AdType.rewardVideo, "ks_ad_click", posName);
                            reportClick(posId, AdController.AdType.rewardVideo);
                        }

                        @Override
                        public void onPageDismiss() {
                            // The close callback is dispatched first, then notifyAdClosed passes
                            // the close to the stored listener.
                            Utils.dispatchCallback(CallbackNames.rewardVideoClose);
                            notifyAdClosed(AdController.AdType.rewardVideo, posId, posName);
                        }

                        @Override
                        public void onVideoPlayError(int i, int i1) {
                            // The second integer plus "==" becomes the message; arguments 1 and 2
                            // for posName "x" give the event ID "x_1_2==".
                            reportAdError(i, i1 + "==", posName);
                            notifyAdFailure(AdController.AdType.rewardVideo, posId, posName);
                        }

                        @Override
                        public void onVideoPlayEnd() {
                            new UmengEventReporter.UmengEventBuilder("ks_ad_reward_done")
                                    .addParam("ID", posName)
                                    .build()
                                    .report();
                            // The completion callback fires when playback ends; onRewardVerify
                            // does nothing, so play end is the only completion signal.
                            Utils.dispatchCallback(CallbackNames.rewardVideoComplete);
                        }

                        @Override
                        public void onVideoPlayStart() {
                            new UmengEventReporter.UmengEventBuilder("ks_ad_impression")
                                    .addParam("ID", posName)
                                    .build()
                                    .report();
                            reportImpression(posId, AdController.AdType.rewardVideo);
                            // The start of playback counts as both the impression and the show
                            // success, and the show callback is dispatched after them.
                            notifyAdSuccess(AdController.AdType.rewardVideo, posId, posName);
                            Utils.dispatchCallback(CallbackNames.rewardVideoShow);
                        }

                        @Override
                        public void onRewardVerify() {

                        }
                    });
                    // The ad is pooled under posId with basePrice and p.biddingPrice before
                    // onLoaded(p, false), so a show started from that callback can already poll
                    // it.
                    addRewardVideoAd(posId, rewardVideoAd, basePrice, p.biddingPrice);
                    if (listener != null) {
                        listener.onLoaded(p, false);
                    }
                } else if (listener != null) {
                    listener.onLoadFailed(p);
                }
            }
        });
    }

    @Override
    public void reportAdError(int code, String msg, String posName) {
        // Code, message and posName are joined by underscores in two orders. Code 40003, message
        // "no ad" and posName "reward" log "40003_no ad_reward" and report the event ID
        // "reward_40003_no ad".
        Logger.logMessage(KsAdProvider.class.getName(), code + "_" + msg + "_" + posName);
        new UmengEventReporter.UmengEventBuilder("ks_ad_error")
                .addParam("ID", posName + "_" + code + "_" + msg)
                .build()
                .report();
    }

    @Override
    public void reportAdError(String posName, String errorMsg) {

    }

    @Override
    protected void notifyAdClosed(AdController.AdType type, String posId, String posName) {
        // Only interstitial and reward video closes reach a listener, each being the one stored by
        // its own show method.
        if (type == AdController.AdType.interstitial) {
            if (interstitialListener != null) {
                interstitialListener.onClose(posId, posName);
            }
        } else if (type == AdController.AdType.rewardVideo) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onClose(posId, posName);
            }
        }
    }


    @Override
    public void showRewardVideo(EventListener listener, String posId, String posName) {
        this.rewardVideoListener = listener;
        rewardVideoReported = false;
        KsRewardVideoAd rewardVideoAd = (KsRewardVideoAd) pollRewardVideoAd(posId);
        KsVideoPlayConfig config = null;
        // config stays null when there is no activity or it is not landscape, and that null is
        // passed to the SDK's show call.
        if (Utils.getActivity() != null &&
                Utils.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 如果是横向，配置横向的视频播放
            config = new KsVideoPlayConfig.Builder().showLandscape(true).build();
        }
        // The ad is played only when one was polled and isAdEnable is true; otherwise a failure is
        // notified at once for posId.
        if (rewardVideoAd != null && rewardVideoAd.isAdEnable()) {
            new UmengEventReporter.UmengEventBuilder("ks_ad_show")
                    .addParam("ID", posName)
                    .build()
                    .report();
            rewardVideoAd.showRewardVideoAd(Utils.getActivity(), config);
        } else {
            notifyAdFailure(AdController.AdType.rewardVideo, posId, posName);
        }
    }

    @Override
    public void loadInterstitial(Platform p, PlatformListener listener, int basePrice) {
        String posId = p.posId;
        String posName = p.posName;
        if (pendingAds != null && pendingAds.containsKey(posId) && basePrice == 0
                && pendingAds.get(posId).size() > 0) {
            if (listener != null) {
                listener.onLoaded(p, true);
            }
            return;
        }
        final long requestTime = SystemClock.uptimeMillis();
        KsScene scene = new KsScene.Builder(Long.parseLong(posId)).build();
        new UmengEventReporter.UmengEventBuilder("ks_ad_request")
                .addParam("ID", posName)
                .build()
                .report();
        reportRequest(posId, AdController.AdType.interstitial);
        KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                new UmengEventReporter.UmengEventBuilder("ad_click_request_time")
                        .addParam("ID", posName)
                        .setValue(SystemClock.uptimeMillis() - requestTime)
                        .build()
                        .report();
                reportAdError(i, s, posName);
                if (listener != null) {
                    listener.onLoadFailed(p);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(@Nullable List<KsFullScreenVideoAd> list) {
                new UmengEventReporter.UmengEventBuilder("ad_click_request_time")
                        .addParam("ID", posName)
                        .setValue(SystemClock.uptimeMillis() - requestTime)
                        .build()
                        .report();
                if (list != null && list.size() > 0) {
                    new UmengEventReporter.UmengEventBuilder("ks_ad_fill")
                            .addParam("ID", posName)
                            .build()
                            .report();
                    reportFill(posId, AdController.AdType.interstitial);
                    final KsFullScreenVideoAd fullScreenVideoAd = list.get(0);
                    fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            reportOnce(AdController.AdType.interstitial, "ks_ad_click", posName);
                            reportClick(posId, AdController.AdType.interstitial);
                        }

                        @Override
                        public void onPageDismiss() {
                            // Unlike the reward video close, the listener is told before the close
                            // callback is dispatched.
                            notifyAdClosed(AdController.AdType.interstitial, posId, posName);
                            Utils.dispatchCallback(CallbackNames.interstitialClose);
                        }

                        @Override
                        public void onVideoPlayError(int i, int i1) {
                            reportAdError(i, i1 + "==", posName);
                            notifyAdFailure(AdController.AdType.interstitial, posId, posName);
                        }

                        @Override
                        public void onVideoPlayEnd() {
                        }

                        @Override
                        public void onVideoPlayStart() {
                            new UmengEventReporter.UmengEventBuilder("ks_ad_impression")
                                    .addParam("ID", posName)
                                    .build()
                                    .report();
                            reportImpression(posId, AdController.AdType.interstitial);
                            notifyAdSuccess(AdController.AdType.interstitial, posId, posName);
                            Utils.dispatchCallback(CallbackNames.interstitialShow);
                        }

                        @Override
                        public void onSkippedVideo() {

                        }
                    });
                    // Pooled as an interstitial with the same two prices, ahead of onLoaded(p,
                    // false).
                    addInterstitialAd(posId, fullScreenVideoAd, basePrice, p.biddingPrice);
                    if (listener != null) {
                        listener.onLoaded(p, false);
                    }
                } else if (listener != null) {
                    listener.onLoadFailed(p);
                }
            }

            @Override
            public void onRequestResult(int i) {

            }
        });
    }

    @Override
    public void showInterstitial(EventListener listener, String posId, String posName) {
        interstitialListener = listener;
        interstitialReported = false;
        KsFullScreenVideoAd interstitialAd = (KsFullScreenVideoAd) pollInterstitialAd(posId);
        KsVideoPlayConfig config = null;
        if (Utils.getActivity() != null &&
                Utils.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 如果是横向，配置横向的视频播放
            config = new KsVideoPlayConfig.Builder().showLandscape(true).build();
        }
        // Same check as the reward video path: an ad that is missing or not enabled becomes a
        // failure notification instead of a show.
        if (interstitialAd != null && interstitialAd.isAdEnable()) {
            new UmengEventReporter.UmengEventBuilder("ks_ad_show")
                    .addParam("ID", posName)
                    .build()
                    .report();
            interstitialAd.showFullScreenVideoAd(Utils.getActivity(), config);
        } else {
            notifyAdFailure(AdController.AdType.interstitial, posId, posName);
        }
    }

}
