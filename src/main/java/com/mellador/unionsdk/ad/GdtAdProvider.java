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

    public GdtAdProvider(Context context, String auditPlacement, AdManager.AdListener callback) {
        super(context, auditPlacement, null, null, null, null, null);
        this.callback = callback;
    }

    @Override
    public void showBanner(EventListener listener, String pos, String placement) {
        bannerListener = listener;
        bannerReported = false;
        bannerPosId = placement;
        bannerPosName = pos;
        bannerLayout.setVisibility(View.VISIBLE);
        if (bannerView == null) {
            bannerView = (UnifiedBannerView) pollAd(pos, false);
            if (bannerView != null) {
                bannerLayout.removeAllViews();
                bannerLayout.addView(bannerView, createBannerLayoutParams());
                requestStartTime = SystemClock.uptimeMillis();
                new UmengEventReporter.UmengEventBuilder("tsa_ad_request")
                        .addParam("ID", placement)
                        .build()
                        .report();
                reportRequest(pos, AdController.AdType.banner);
                bannerView.loadAD();
            }
        } else {
            notifyAdFilled(AdController.AdType.banner, pos, placement, false);
            reportBannerStatus(false);
        }
    }

    @Override
    public void dismissBanner(String pos, String placement, boolean show) {
        if (show) {
            if (bannerView != null) {
                removeAd(pos, bannerView);
                bannerView.destroy();
                bannerView = null;
            }
            bannerLayout.removeAllViews();
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void notifyAdClosed(AdController.AdType type, String pos, String posID) {
        if (type == AdController.AdType.interstitial) {
            if (interstitialListener != null) {
                interstitialListener.onClose(pos, posID);
            }
        } else if (type == AdController.AdType.rewardVideo) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onClose(pos, posID);
            }
        }
    }

    @Override
    public void showSplash(EventListener listener, String pos, String placement) {
        splashListener = listener;
        splashReported = false;
        SplashAD splash = (SplashAD) pollAd(pos);
        if (splash != null) {
            contentView.removeView(rootLayout);
            contentView.addView(rootLayout);
            splash.showAd(rootLayout);
        }
    }

    @Override
    public void showRewardVideo(EventListener listener, String pos, String placement) {
        rewardVideoListener = listener;
        rewardVideoReported = false;
        showRewardVideo(pos, placement);
    }

    @Override
    protected boolean shouldPreload() {
        return false;
    }

    @Override
    protected void onTimeout() {
    }

    @Override
    public void showInterstitial(EventListener listener, String pos, String placement) {
        interstitialListener = listener;
        interstitialReported = false;
        interstitialAd = (UnifiedInterstitialAD) pollInterstitialAd(pos);
        if (interstitialAd != null) {
            new UmengEventReporter.UmengEventBuilder("tsa_ad_show")
                    .addParam("ID", placement)
                    .build()
                    .report();
            interstitialAd.showFullScreenAD(Utils.getActivity());
        }
    }

}
