/*
 * Shows GDT ads drawn from the controller's pool by position id, with preloading and the timeout
 * callback turned off. Each show method first stores the caller's listener and clears that
 * format's reported flag, then polls an ad. A banner stays in bannerView and is reused until
 * dismissBanner is called with destroy set.
 */
package com.mellador.unionsdk.ad;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.splash.SplashAD;
import com.mellador.unionsdk.callback.EventListener;
import com.mellador.unionsdk.utils.UmengEventReporter;
import com.mellador.unionsdk.utils.Utils;

public class GdtAdProvider extends GdtAdController {

    public GdtAdProvider(Context context, String appId, AdManager.AdListener callback) {
        super(context, appId, null, null, null, null, null);
        this.callback = callback;
    }

    @Override
    public void showBanner(EventListener listener, String posId, String posName) {
        bannerListener = listener;
        bannerReported = false;
        bannerPosId = posId;
        bannerPosName = posName;
        bannerLayout.setVisibility(View.VISIBLE);
        // A banner is polled and loaded only when none is held. If pollAd returns null, nothing is
        // requested, although the layout has already been made visible.
        if (bannerView == null) {
            bannerView = (UnifiedBannerView) pollAd(posId, false);
            if (bannerView != null) {
                bannerLayout.removeAllViews();
                bannerLayout.addView(bannerView, createBannerLayoutParams());
                // The start time is recorded before loadAD, so any time measured from
                // requestStartTime covers the whole load.
                requestStartTime = SystemClock.uptimeMillis();
                new UmengEventReporter.UmengEventBuilder("tsa_ad_request")
                        .addParam("ID", posName)
                        .build()
                        .report();
                reportRequest(posId, AdController.AdType.banner);
                bannerView.loadAD();
            }
        } else {
            // With a banner already held, no request is made; the existing view is reported as
            // filled with false and its status is reported again.
            notifyAdFilled(AdController.AdType.banner, posId, posName, false);
            reportBannerStatus(false);
        }
    }

    @Override
    public void dismissBanner(String posId, String posName, boolean destroy) {
        // With destroy, the banner is removed from the pool, destroyed and cleared, so the next
        // showBanner polls a fresh one; otherwise the view is only hidden and later reused.
        if (destroy) {
            if (bannerView != null) {
                removeAd(posId, bannerView);
                bannerView.destroy();
                bannerView = null;
            }
            bannerLayout.removeAllViews();
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void notifyAdClosed(AdController.AdType type, String posId, String posName) {
        // Only interstitial and reward video closes reach a listener; banner and splash closes are
        // ignored.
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
    public void showSplash(EventListener listener, String posId, String posName) {
        splashListener = listener;
        splashReported = false;
        SplashAD splash = (SplashAD) pollAd(posId);
        if (splash != null) {
            // Removing rootLayout first keeps it a single, last child of contentView and stops
            // addView failing because it is already a child there.
            contentView.removeView(rootLayout);
            contentView.addView(rootLayout);
            splash.showAd(rootLayout);
        }
    }

    @Override
    public void showRewardVideo(EventListener listener, String posId, String posName) {
        rewardVideoListener = listener;
        rewardVideoReported = false;
        // The listener and flag are set before delegating to the other overload, so its events
        // reach this listener.
        showRewardVideo(posId, posName);
    }

    @Override
    protected boolean shouldPreload() {
        return false;
    }

    @Override
    protected void onTimeout() {
    }

    @Override
    public void showInterstitial(EventListener listener, String posId, String posName) {
        interstitialListener = listener;
        interstitialReported = false;
        interstitialAd = (UnifiedInterstitialAD) pollInterstitialAd(posId);
        // When no interstitial is pooled for posId, the call ends with no failure notification.
        if (interstitialAd != null) {
            new UmengEventReporter.UmengEventBuilder("tsa_ad_show")
                    .addParam("ID", posName)
                    .build()
                    .report();
            interstitialAd.showFullScreenAD(Utils.getActivity());
        }
    }

}
