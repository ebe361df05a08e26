package com.mellador.unionsdk.ad;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.mellador.unionsdk.ad.AdController.AdType;
import com.mellador.unionsdk.ad.AdManager.AdListener;
import com.mellador.unionsdk.callback.EventListener;
import com.mellador.unionsdk.utils.UmengEventReporter.UmengEventBuilder;
import com.mellador.unionsdk.utils.Utils;

public class TtAdController extends AbstractAdController {
    public TtAdController(Context context, String appId, String appName, AdListener callback) {
        super(context, appId, appName, null, null, null, null, null, null);
        this.callback = callback;
    }

    // ===================================== banner
    @Override
    public void showBanner(EventListener listener, String key, String cbKey) {
        bannerReported = false;
        bannerListener = listener;
        bannerHidden = false;
        this.bannerLayout.setVisibility(View.VISIBLE);
        if (this.bannerAd == null) {
            this.bannerAd = (TTNativeExpressAd) this.pollAd(key, false);
            if (this.bannerAd != null) {
                this.bannerAd.render();
            }
        } else {
            notifyAdSuccess(AdType.banner, key, cbKey);
        }
    }

    @Override
    public void dismissBanner(String placementId, String cbKey, boolean destroy) {
        bannerHidden = true;
        if (destroy) {
            if (this.bannerLayout != null) {
                if (this.bannerAd != null) {
                    this.removeAd(placementId, this.bannerAd);
                    this.bannerAd.destroy();
                    this.bannerAd = null;
                }
                this.bannerLayout.removeAllViews();
            }
        } else {
            this.bannerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSplash(EventListener listener, String key, String cbKey) {
        splashListener = listener;
        splashReported = false;
        this.showSplashAd(key, cbKey);
    }

    @Override
    public void showRewardVideo(EventListener listener, String key, String cbKey) {
        rewardVideoListener = listener;
        rewardVideoReported = false;
        TTRewardVideoAd ttRewardVideoAd = (TTRewardVideoAd) this.pollRewardVideoAd(key);
        if (ttRewardVideoAd != null) {
            new UmengEventBuilder("union_ad_show").addParam("ID", cbKey).build().report();
            ttRewardVideoAd.showRewardVideoAd(Utils.getActivity());
        }
    }

    @Override
    public void showInterstitial(EventListener listener, String key, String cbKey) {
        interstitialListener = listener;
        interstitialReported = false;
        TTFullScreenVideoAd ttFullScreenVideoAd = (TTFullScreenVideoAd) this.pollInterstitialAd(key);
        if (ttFullScreenVideoAd != null) {
            new UmengEventBuilder("union_ad_show").addParam("ID", cbKey).build().report();
            ttFullScreenVideoAd.showFullScreenVideoAd(Utils.getActivity());
        }
    }

    @Override
    protected void notifyAdClosed(AdType adType, String unionJson, String id) {
        if (adType == AdType.interstitial) {
            if (interstitialListener != null) {
                interstitialListener.onClose(unionJson, id);
            }
        } else if (adType == AdType.rewardVideo) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onClose(unionJson, id);
            }
        }
    }

    @Override
    protected boolean shouldPreload() {
        return false;
    }

    // ===================================== feed
    private int feedWidth;
    private int feedHeight;

    @Override
    protected void releaseAd() {
    }

    @Override
    protected void layoutFeed(View view, int width, int height, float originX, float originY) {
        super.layoutFeed(view, feedWidth, feedHeight, originX, originY);
    }

    @Override
    public void showFeed(EventListener list, String id, int x, int y, String union) {
        feedHidden = false;
        this.feedLayout.setVisibility(View.VISIBLE);
        feedReported = false;
        this.feedListener = list;
        if (this.feedAd == null) {
            feedWidth = x;
            feedHeight = y;
            this.loadFeedAd(id, x, y);
        } else {
            if (x <= 0 && y <= 0) {
                ((FrameLayout.LayoutParams) this.feedLayout.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER;
            } else {
                ((FrameLayout.LayoutParams) this.feedLayout.getLayoutParams()).gravity = Gravity.NO_GRAVITY;
                this.feedLayout.setX(x);
                this.feedLayout.setY(y);
            }
            notifyAdSuccess(AdType.feed, id, union);
        }
    }

    @Override
    public void dismissFeed(String placementId, String cbKey, boolean destroy) {
        feedHidden = true;
        if (destroy) {
            if (this.feedAd != null) {
                this.removeAd(placementId, this.feedAd);
                this.feedAd.destroy();
                this.feedAd = null;
            }
            if (this.feedLayout != null) {
                this.feedLayout.removeAllViews();
            }
        } else {
            this.feedLayout.setVisibility(View.GONE);
        }
    }
}
