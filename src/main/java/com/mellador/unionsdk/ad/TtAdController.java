/*
 * Shows banner, splash, reward video, interstitial and feed ads through a third-party SDK's ad
 * objects, using the caches, layouts and listeners inherited through AbstractAdController. Reward
 * videos and interstitials are taken price-first from the caches and shown on the current
 * activity. Banners are peeked from the general queue and kept until they are dismissed with
 * destroy. Each show method first stores the caller's listener and clears the matching report-once
 * flag, so later callbacks reach that listener and are reported once. Preloading is turned off.
 */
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
        // Null is passed for the remaining superclass parameters; the AdListener is kept in the
        // inherited callback field.
        super(context, appId, appName, null, null, null, null, null, null);
        this.callback = callback;
    }

    // ===================================== banner
    @Override
    public void showBanner(EventListener listener, String posId, String posName) {
        // Reset before showing, so this showing can be reported once again.
        bannerReported = false;
        bannerListener = listener;
        bannerHidden = false;
        this.bannerLayout.setVisibility(View.VISIBLE);
        // A banner that is already rendered is reused. A new one is peeked, not removed, from the
        // queue, so it stays cached until it is dismissed with destroy. If the queue is empty,
        // nothing is shown and no listener is called.
        if (this.bannerAd == null) {
            this.bannerAd = (TTNativeExpressAd) this.pollAd(posId, false);
            if (this.bannerAd != null) {
                this.bannerAd.render();
            }
        } else {
            // The banner is already loaded, so success is reported as soon as the container is
            // visible.
            notifyAdSuccess(AdType.banner, posId, posName);
        }
    }

    @Override
    public void dismissBanner(String posId, String posName, boolean destroy) {
        bannerHidden = true;
        // With destroy, the ad is removed from the queue and destroyed and the container is
        // emptied; otherwise the container is only hidden, ready for a later showBanner.
        if (destroy) {
            if (this.bannerLayout != null) {
                if (this.bannerAd != null) {
                    this.removeAd(posId, this.bannerAd);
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
    public void showSplash(EventListener listener, String posId, String posName) {
        splashListener = listener;
        splashReported = false;
        this.showSplashAd(posId, posName);
    }

    @Override
    public void showRewardVideo(EventListener listener, String posId, String posName) {
        rewardVideoListener = listener;
        rewardVideoReported = false;
        TTRewardVideoAd ttRewardVideoAd = (TTRewardVideoAd) this.pollRewardVideoAd(posId);
        if (ttRewardVideoAd != null) {
            // The show event is sent only when a cached ad exists; with an empty cache, this call
            // does nothing and calls no listener.
            new UmengEventBuilder("union_ad_show").addParam("ID", posName).build().report();
            ttRewardVideoAd.showRewardVideoAd(Utils.getActivity());
        }
    }

    @Override
    public void showInterstitial(EventListener listener, String posId, String posName) {
        interstitialListener = listener;
        interstitialReported = false;
        // Takes the highest-priced cached interstitial.
        TTFullScreenVideoAd ttFullScreenVideoAd = (TTFullScreenVideoAd) this.pollInterstitialAd(posId);
        if (ttFullScreenVideoAd != null) {
            new UmengEventBuilder("union_ad_show").addParam("ID", posName).build().report();
            ttFullScreenVideoAd.showFullScreenVideoAd(Utils.getActivity());
        }
    }

    @Override
    protected void notifyAdClosed(AdType adType, String posId, String posName) {
        // Only interstitial and reward video closes reach a listener; other types are ignored.
        if (adType == AdType.interstitial) {
            if (interstitialListener != null) {
                interstitialListener.onClose(posId, posName);
            }
        } else if (adType == AdType.rewardVideo) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onClose(posId, posName);
            }
        }
    }

    @Override
    protected boolean shouldPreload() {
        return false;
    }

    // ===================================== feed
    private int feedX;
    private int feedY;

    /**
     * Empty override: this controller releases nothing here.
     */
    @Override
    protected void releaseAd() {
    }

    /**
     * Ignores the position passed in and uses the one that showFeed saved when the load began.
     */
    @Override
    protected void layoutFeed(View view, int x, int y, float width, float height) {
        super.layoutFeed(view, feedX, feedY, width, height);
    }

    @Override
    public void showFeed(EventListener listener, String posId, int x, int y, String posName) {
        feedHidden = false;
        this.feedLayout.setVisibility(View.VISIBLE);
        feedReported = false;
        this.feedListener = listener;
        if (this.feedAd == null) {
            // Saved so that layoutFeed uses the coordinates of the request that started this load.
            feedX = x;
            feedY = y;
            this.loadFeedAd(posId, x, y);
        } else {
            // If both coordinates are at or below zero, the feed is placed at the bottom centre.
            // Otherwise it moves to absolute x and y; for example, (0, 300) places it at y 300.
            if (x <= 0 && y <= 0) {
                ((FrameLayout.LayoutParams) this.feedLayout.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER;
            } else {
                ((FrameLayout.LayoutParams) this.feedLayout.getLayoutParams()).gravity = Gravity.NO_GRAVITY;
                this.feedLayout.setX(x);
                this.feedLayout.setY(y);
            }
            notifyAdSuccess(AdType.feed, posId, posName);
        }
    }

    @Override
    public void dismissFeed(String posId, String posName, boolean destroy) {
        // Same destroy rule as dismissBanner; here the feed layout is null-checked after the ad is
        // released.
        feedHidden = true;
        if (destroy) {
            if (this.feedAd != null) {
                this.removeAd(posId, this.feedAd);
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
