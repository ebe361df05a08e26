/*
 * Connects the MBridge ad SDK to the shared ad-controller base class for banner, reward-video,
 * interstitial-video and splash placements. Loading and showing are separate steps: load and
 * request methods build SDK objects, register them with the base class's pending store and answer
 * a PlatformListener, and the show methods later poll the stored object, record the EventListener
 * and start display. Reward and interstitial loads choose a bid handler or a plain handler
 * depending on whether platform.mtgBiddingToken is empty, and requestBid fills that token after a
 * successful bid. Each SDK callback becomes Umeng analytics events, base-class report calls,
 * notifyAd notifications and named Utils.dispatchCallback calls. The banner fields and
 * requestStartTime are shared by showBanner, the banner listener and the banner timeout runnable.
 */
package com.mellador.unionsdk.ad;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.RewardVideoListener;
import com.mellador.unionsdk.callback.EventListener;
import com.mellador.unionsdk.callback.PlatformListener;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.ad.AdController.AdType;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.CallbackNames;
import com.mellador.unionsdk.utils.Logger;
import com.mellador.unionsdk.utils.UmengEventReporter;
import com.mellador.unionsdk.utils.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

public class MintegralAdAdapter extends BaseAdController {

   /**
    * Log tag used by reportAdError.
    */
   private static final String TAG = MintegralAdAdapter.class.getName();
   /**
    * Context given to the constructor; every banner view and video handler in this class is
    * created against it.
    */
   private Context context2;
   /**
    * Uptime in milliseconds when showBanner started the current banner load. finishAd and
    * notifyAdFailure subtract it to report banner latency. The reward, interstitial and splash
    * paths use their own local variable of the same name instead.
    */
   private long requestStartTime;

   /**
    * Initialises the SDK from the configuration map built from appId and appKey before anything
    * else runs, then stores the listener as callback, which onCloseBanner uses to call
    * onRefresh(false). If shouldPreload() returns true, sendRequestMessage runs at once, inside
    * construction.
    */
   public MintegralAdAdapter(Context activity, String appId, String appKey, AdManager.AdListener listener) {
      super(activity);
      context2 = activity;
      callback = listener;

      MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
      Map<String, String> map = sdk.getMBConfigurationMap(appId, appKey);
      sdk.init(map, activity);

      if (shouldPreload()) {
         sendRequestMessage();
      }

   }

   /**
    * Repeats only the SDK initialisation done in the constructor; it does not touch callback or
    * preloading.
    */
   public void initSdk(Context activity, String appId, String appKey) {
      MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
      Map<String, String> map = sdk.getMBConfigurationMap(appId, appKey);
      sdk.init(map, activity);
   }


   /**
    * Only messages whose what equals messageWhat reach onRequestTimeout; any other message is
    * ignored.
    */
   @Override
   protected void onMessage(Message msg) {
      if (msg.what == messageWhat) {
         onRequestTimeout();
      }
   }

   /**
    * Every success goes through finishAd with isNotifySuc true, so a fresh banner impression also
    * reports its load latency.
    */
   @Override
   protected void notifyAdSuccess(AdType adType, String posId, String posName) {
      finishAd(adType, posId, posName, true);
   }

   /**
    * Calls the base success notification first and then handles banners only. It cancels the
    * pending 3-second timeout so the runnable cannot release a banner that has just shown. It
    * reports latency only when a banner listener is recorded and isNotifySuc is true. It then
    * clears bannerListener, so a later call for the same show sends no second latency event.
    * showBanner passes false when it reuses an attached view, because no new request was timed.
    */
   protected void finishAd(AdType adType, String posId, String posName, boolean isNotifySuc) {
      super.notifyAdSuccess(adType, posId, posName);

      if (adType == AdType.banner) {
         if (this.bannerTimeoutTask != null) {
            this.handler.removeCallbacks(this.bannerTimeoutTask);
         }

         if (this.bannerListener != null && isNotifySuc) {
            new UmengEventReporter.UmengEventBuilder("ad_click_request_time").addParam("ID", posName)
                    .setValue(SystemClock.uptimeMillis() - this.requestStartTime)
                    .build().report();
         }

         this.bannerListener = null;
      }

   }

   /**
    * A banner failure sends the same latency event as a success, measured from the last
    * showBanner, before the base class is told of the failure.
    */
   @Override
   protected void notifyAdFailure(AdType adType, String posId, String posName) {
      if (adType == AdType.banner) {
         new UmengEventReporter.UmengEventBuilder("ad_click_request_time")
                 .addParam("ID", posName)
                 .setValue(SystemClock.uptimeMillis() - this.requestStartTime)
                 .build().report();
      }

      super.notifyAdFailure(adType, posId, posName);
   }

   /**
    * true means a fill, sent from onLoadSuccessed. false means an impression, sent from
    * onLogImpression and from banner reuse. It uses the placement recorded by the last showBanner,
    * not the placement of the request that produced the callback. It does nothing until showBanner
    * has set a non-empty bannerPosName. Example: false with bannerPosName "home" sends
    * mtg_ad_impression with ID "home" and calls reportImpression(bannerPosKey).
    */
   protected void reportBannerState(boolean isFill) {
      if (TextUtils.isEmpty(bannerPosName)) {
         return;
      }
      if (isFill) {
         new UmengEventReporter.UmengEventBuilder("mtg_ad_fill").addParam("ID", bannerPosName).build().report();
         reportFill(bannerPosKey, AdType.banner);
      } else {
         new UmengEventReporter.UmengEventBuilder("mtg_ad_impression").addParam("ID", bannerPosName).build().report();
         reportImpression(bannerPosKey, AdType.banner);
      }
   }


   /**
    * Banner currently attached to bannerLayout, or null. It is set to null on load failure, on
    * timeout and on a destroying dismiss. While it is non-null, showBanner reuses it instead of
    * polling a new one.
    */
   private MBBannerView bannerView;

   /**
    * The 3-second timeout runnable armed by showBanner. It is removed on success, on load failure
    * and at the start of each showBanner.
    */
   private Runnable bannerTimeoutTask;

   /**
    * Placement name and id of the banner last shown, written by showBanner and read by
    * reportBannerState.
    */
   private String bannerPosName;
   private String bannerPosKey;

   public void loadBanner(final Platform platform, PlatformListener listener, int index) {
      requestBanner(platform, listener, index);
   }

   /**
    * Builds and configures a banner view but does not load it; the load starts in showBanner. When
    * index is 0 and the pending store already holds an ad for posId, it answers onLoaded(platform,
    * true) and returns without creating a view.
    */
   private void requestBanner(final Platform platform, PlatformListener listener, int index) {
      final String posId = platform.posId;
      final String posName = platform.posName;

      if ((pendingAds != null) && pendingAds.containsKey(posId) && (index == 0) && (pendingAds.get(posId).size() > 0)) {
         if (listener != null) {
            listener.onLoaded(platform, true);
         }
         return;
      }
      MBBannerView view = new MBBannerView(context2);
      // Size choice: if AdManager's alternative width and height are both positive, the view and
      // bannerLayout both get those exact pixel sizes. Otherwise the view matches the parent width
      // (-1) and is 60dp tall; for example, density 2.75 gives Math.round(165.0) = 165 pixels.
      if ((AdManager.getInstance().getAltWidth() > 0) && (AdManager.getInstance().getAltHeight() > 0)) {
         view.setLayoutParams(new FrameLayout.LayoutParams((int) AdManager.getInstance().getAltWidth(), (int) AdManager.getInstance().getAltHeight()));
         bannerLayout.getLayoutParams().width = (int) AdManager.getInstance().getAltWidth();
         bannerLayout.getLayoutParams().height = (int) AdManager.getInstance().getAltHeight();
      } else {
         float density = Utils.getActivity().getResources().getDisplayMetrics().density;
         view.setLayoutParams(new FrameLayout.LayoutParams(-1, Math.round(density * 60)));
      }
      view.init(new BannerSize(3, 0, 0), "", posId);

      view.setAllowShowCloseBtn(true);
      view.setRefreshTime(15);
      // Each listener holds the posId and posName of its own request, while reportBannerState
      // reads the fields set by the latest showBanner.
      view.setBannerAdListener(new BannerAdListener() {
         @Override
         public void onLoadFailed(String errorCode) {
            if (bannerView != null) {
               if (bannerTimeoutTask != null) {
                  handler.removeCallbacks(bannerTimeoutTask);
               }

               reportAdError(posName, errorCode);
               bannerView.release();
               bannerView = null;
               bannerLayout.removeAllViews();
               notifyAdFailure(AdType.banner, posId, posName);
            }
         }

         @Override
         public void onLoadSuccessed() {
            reportBannerState(true);
         }

         @Override
         public void onLogImpression() {
            notifyAdSuccess(AdType.banner, posId, posName);
            reportBannerState(false);
         }

         @Override
         public void onClick() {
            reportOnce(AdType.banner, "mtg_ad_click", posName);
            reportClick(posId, AdType.banner);
         }

         @Override
         public void showFullScreen() {
         }

         @Override
         public void closeFullScreen() {
         }

         @Override
         public void onLeaveApp() {
         }

         @Override
         public void onCloseBanner() {
            if (callback != null) {
               callback.onRefresh(false);
            }
            new UmengEventReporter.UmengEventBuilder("ad_banner_close")
                    .addParam("ID", posName)
                    .build()
                    .report();
            dismissBanner(posId, posName, true);
            listener.onCompleted();
         }
      });

      // The view is stored under posId at index, and onLoaded(platform, false) is answered
      // immediately, even though nothing has loaded yet.
      enqueueAd(posId, view, index);
      listener.onLoaded(platform, false);
   }

   @Override
   public void showBanner(EventListener listener, final String posId, final String posName) {
      if (bannerTimeoutTask != null) {
         handler.removeCallbacks(bannerTimeoutTask);
      }
      this.bannerListener = listener;
      bannerReported = false;

      bannerLayout.setVisibility(View.VISIBLE);

      bannerPosName = posName;
      bannerPosKey = posId;

      if (bannerView == null) {
         bannerView = (MBBannerView) pollAd(posId, false);

         if (bannerView != null) {
            bannerLayout.removeAllViews();
            bannerLayout.addView(bannerView);
            // The start time is taken before load() so that both the success and the failure
            // latency measure from this moment.
            requestStartTime = SystemClock.uptimeMillis();
            new UmengEventReporter.UmengEventBuilder("mtg_ad_request")
                    .addParam("ID", posName)
                    .build()
                    .report();
            reportRequest(posId, AdType.banner);

            bannerView.load();

            // Drop the banner as failed if it has not been shown within 3 seconds
            bannerTimeoutTask = new Runnable() {
               @Override
               public void run() {
                  UnionSdkUtils.getInstance().getMainHandler().post(
                          new Runnable() {
                             @Override
                             public void run() {
                                // If a load failure or a dismiss has already cleared the banner,
                                // the timeout does nothing.
                                if (bannerView != null) {
                                   bannerView.release();
                                   bannerView = null;
                                   bannerLayout.removeAllViews();
                                   notifyAdFailure(AdType.banner, posId, posName);
                                }
                             }
                          }
                  );
               }
            };

            handler.postDelayed(bannerTimeoutTask, 3 * 1000);
         }
      } else {
         finishAd(AdType.banner, posId, posName, false);
         reportBannerState(false);
      }

   }

   @Override
   public void dismissBanner(String posId, String posName, boolean destroy) {
      if (destroy) {
         if (bannerView != null) {
            removeAd(posId, bannerView);
            bannerView.release();
            bannerView = null;
         }
         bannerLayout.removeAllViews();
      } else {
         bannerLayout.setVisibility(View.GONE);
      }
   }

   @Override
   public void requestBid(final Platform platform, final PlatformListener listener) {
      BidManager bidManager = new BidManager(new CommonBidRequestParams("", platform.posId));

      final long requestStartTime = SystemClock.uptimeMillis();

      bidManager.setBidListener(new BidListennning() {
         @Override
         public void onSuccessed(BidResponsed bidResponsed) {

            if (bidResponsed != null) {
               (new UmengEventReporter.UmengEventBuilder("ad_bidding_time")).addParam("ID", platform.posName + "_" + (SystemClock.uptimeMillis() - requestStartTime)).build().report();

               // The price string is parsed and formatted as "#.##" with US symbols, so the
               // decimal separator is always a dot. Example: "1.2345" is reported as "name_1.23".
               // originBiddingPrice is re-parsed to 1.23, and biddingPrice is (int)(1.2345 * 7) =
               // (int)8.6415 = 8.
               double price = Double.parseDouble(bidResponsed.getPrice());
               DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
               (new UmengEventReporter.UmengEventBuilder("ad_bidding_price")).addParam("ID", platform.posName + "_" + df.format(price)).build().report();

               // The win notice is sent and then the token is stored. Later loads use the token
               // and price that were set here.
               bidResponsed.sendWinNotice(Utils.getActivity());
               platform.mtgBiddingToken = bidResponsed.getBidToken();
               platform.originBiddingPrice = Double.parseDouble(df.format(price));
               platform.biddingPrice = (int) (price * 7);

               if (listener != null) {
                  listener.onLoaded(platform, false);
               }
            }
         }

         @Override
         public void onFailed(String errorMsg) {
            if (listener != null) {
               listener.onLoadFailed(platform);
            }
         }
      });
      (new UmengEventReporter.UmengEventBuilder("ad_bidding_request")).addParam("ID", platform.posName).build().report();
      // The token is cleared before bidding, so a failed bid leaves it empty and the next load
      // uses a plain handler instead of an old token.
      platform.mtgBiddingToken = "";
      bidManager.bid();
   }

   @Override
   public void loadRewardVideo(final Platform platform, PlatformListener listener, int index) {
      requestRewardVideo(platform, listener, index, platform.mtgBiddingToken, platform.originBiddingPrice);
   }

   /**
    * Uses the same early return as requestBanner. An empty bidToken builds an MBRewardVideoHandler
    * and calls load(); otherwise an MBBidRewardVideoHandler calls loadFromBid(bidToken). The two
    * listeners match except that the bid one also reports ad_impression_price.
    */
   private void requestRewardVideo(final Platform platform, PlatformListener listener, int index, String bidToken, final double bidPrice) {
      final String posId = platform.posId;
      final String posName = platform.posName;

      if ((pendingAds != null) && pendingAds.containsKey(posId) && (index == 0) && (pendingAds.get(posId).size() > 0)) {
         if (listener != null) {
            listener.onLoaded(platform, true);
         }
         return;
      }

      // A local start time used by both the success and the failure latency events of this
      // request.
      final long requestStartTime = SystemClock.uptimeMillis();

      if (TextUtils.isEmpty(bidToken)) {
         final MBRewardVideoHandler handler = new MBRewardVideoHandler(context2, "", posId);
         handler.playVideoMute(1);
         handler.setRewardVideoListener(new RewardVideoListener() {

            @Override
            public void onLoadSuccess(String placementId, String unitId) {
            }

            @Override
            public void onVideoLoadSuccess(String placementId, String unitId) {
               (new UmengEventReporter.UmengEventBuilder("ad_click_request_time")).addParam("ID", posName).setValue(SystemClock.uptimeMillis() - requestStartTime).build().report();

               (new UmengEventReporter.UmengEventBuilder("mtg_ad_fill")).addParam("ID", posName).build().report();
               reportFill(posId, AdType.rewardVideo);

               // Unlike banners and splash, a reward handler is stored only after its video has
               // loaded, together with platform.biddingPrice.
               addRewardVideoAd(posId, handler, index, platform.biddingPrice);

               if (listener != null) {
                  listener.onLoaded(platform, false);
               }
            }

            @Override
            public void onVideoAdClicked(String placementId, String unitId) {
               reportOnce(AdType.rewardVideo, "mtg_ad_click", posName);
               reportClick(posId, AdType.rewardVideo);
            }

            @Override
            public void onVideoComplete(String placementId, String unitId) {
               (new UmengEventReporter.UmengEventBuilder("mtg_ad_reward_done")).addParam("ID", posName).build().report();

               // The completion event and the rewardVideoComplete callback are sent when the video
               // finishes, before the ad is closed.
               Utils.dispatchCallback(CallbackNames.rewardVideoComplete);
            }

            @Override
            public void onEndcardShow(String placementId, String unitId) {
            }

            @Override
            public void onVideoLoadFail(String errorMsg) {
               reportAdError(posName, errorMsg);
               (new UmengEventReporter.UmengEventBuilder("ad_click_request_time")).addParam("ID", posName).setValue(SystemClock.uptimeMillis() - requestStartTime).build().report();

               if (listener != null) {
                  listener.onLoadFailed(platform);
               }
            }

            @Override
            public void onAdShow() {
               // The base success notification comes first, then the impression reports, then the
               // rewardVideoShow callback.
               notifyAdSuccess(AdType.rewardVideo, posId, posName);
               (new UmengEventReporter.UmengEventBuilder("mtg_ad_impression")).addParam("ID", posName).build().report();
               reportImpression(posId, AdType.rewardVideo);

               Utils.dispatchCallback(CallbackNames.rewardVideoShow);
            }

            @Override
            public void onShowFail(String errorMsg) {
               reportAdError(posName, errorMsg);
               notifyAdFailure(AdType.rewardVideo, posId, posName);
            }

            @Override
            public void onAdClose(boolean rewardinfo, String placementId, float rate) {
               // The close reaches rewardVideoListener through notifyAdClosed, and then the
               // rewardVideoClose callback is dispatched.
               notifyAdClosed(AdType.rewardVideo, posId, posName);

               Utils.dispatchCallback(CallbackNames.rewardVideoClose);
            }
         });
         (new UmengEventReporter.UmengEventBuilder("mtg_ad_request")).addParam("ID", posName).build().report();
         reportRequest(posId, AdType.rewardVideo);

         // The listener is installed and the request reported before load() is posted, so it runs
         // later on the main handler's thread.
         UnionSdkUtils.getInstance().getMainHandler().post(
                 new Runnable() {
                    @Override
                    public void run() {
                       handler.load();
                    }
                 }
         );

      } else {
         final MBBidRewardVideoHandler handler = new MBBidRewardVideoHandler(context2, "", posId);
         handler.playVideoMute(1);
         handler.setRewardVideoListener(new RewardVideoListener() {

            @Override
            public void onLoadSuccess(String placementId, String unitId) {
            }

            @Override
            public void onVideoLoadSuccess(String placementId, String unitId) {
               (new UmengEventReporter.UmengEventBuilder("ad_click_request_time")).addParam("ID", posName).setValue(SystemClock.uptimeMillis() - requestStartTime).build().report();

               (new UmengEventReporter.UmengEventBuilder("mtg_ad_fill")).addParam("ID", posName).build().report();
               reportFill(posId, AdType.rewardVideo);

               addRewardVideoAd(posId, handler, index, platform.biddingPrice);

               if (listener != null) {
                  listener.onLoaded(platform, false);
               }
            }

            @Override
            public void onVideoAdClicked(String placementId, String unitId) {
               reportOnce(AdType.rewardVideo, "mtg_ad_click", posName);
               reportClick(posId, AdType.rewardVideo);
            }

            @Override
            public void onVideoComplete(String placementId, String unitId) {
               (new UmengEventReporter.UmengEventBuilder("mtg_ad_reward_done")).addParam("ID", posName).build().report();

               Utils.dispatchCallback(CallbackNames.rewardVideoComplete);
            }

            @Override
            public void onEndcardShow(String placementId, String unitId) {
            }

            @Override
            public void onVideoLoadFail(String errorMsg) {
               reportAdError(posName, errorMsg);
               (new UmengEventReporter.UmengEventBuilder("ad_click_request_time")).addParam("ID", posName).setValue(SystemClock.uptimeMillis() - requestStartTime).build().report();

               if (listener != null) {
                  listener.onLoadFailed(platform);
               }
            }

            @Override
            public void onAdShow() {
               notifyAdSuccess(AdType.rewardVideo, posId, posName);
               (new UmengEventReporter.UmengEventBuilder("mtg_ad_impression")).addParam("ID", posName).build().report();
               reportImpression(posId, AdType.rewardVideo);
               (new UmengEventReporter.UmengEventBuilder("ad_impression_price")).addParam("ID", posName + "_" + bidPrice).build().report();

               Utils.dispatchCallback(CallbackNames.rewardVideoShow);
            }

            @Override
            public void onShowFail(String errorMsg) {
               reportAdError(posName, errorMsg);
               notifyAdFailure(AdType.rewardVideo, posId, posName);
            }

            @Override
            public void onAdClose(boolean rewardinfo, String placementId, float rate) {
               notifyAdClosed(AdType.rewardVideo, posId, posName);

               Utils.dispatchCallback(CallbackNames.rewardVideoClose);
            }
         });

         (new UmengEventReporter.UmengEventBuilder("mtg_ad_request")).addParam("ID", posName).build().report();
         reportRequest(posId, AdType.rewardVideo);

         UnionSdkUtils.getInstance().getMainHandler().post(
                 new Runnable() {
                    @Override
                    public void run() {
                       handler.loadFromBid(bidToken);
                    }
                 }
         );

      }
   }

   @Override
   public void showRewardVideo(final EventListener listener, final String posId, final String posName) {
      rewardVideoListener = listener;
      rewardVideoReported = false;

      Object o = pollRewardVideoAd(posId);

      if (o != null) {
         if (o instanceof MBRewardVideoHandler) {
            MBRewardVideoHandler videoHandler = (MBRewardVideoHandler) o;

            if (videoHandler.isReady()) {
               (new UmengEventReporter.UmengEventBuilder("mtg_ad_show")).addParam("ID", posName).build().report();
               videoHandler.show("1");
            } else {
               notifyAdFailure(AdType.rewardVideo, posId, posName);
            }
         } else if (o instanceof MBBidRewardVideoHandler) {
            MBBidRewardVideoHandler videoHandler = (MBBidRewardVideoHandler) o;

            if (videoHandler.isBidReady()) {
               (new UmengEventReporter.UmengEventBuilder("mtg_ad_show")).addParam("ID", posName).build().report();
               videoHandler.showFromBid("1");
            } else {
               notifyAdFailure(AdType.rewardVideo, posId, posName);
            }
         }
      }
   }


   @Override
   protected void notifyAdClosed(AdType adType, String posId, String posName) {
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
   public void loadInterstitial(final Platform platform, PlatformListener listener, int index) {
      requestInterstitialVideo(platform, listener, index, platform.mtgBiddingToken, platform.originBiddingPrice);
   }


   /**
    * Mirrors requestRewardVideo with interstitial handlers. An empty token leads to load(),
    * otherwise to loadFromBid(token). The handler is stored only after the video loads. On a load
    * failure, the listener is told before the latency event is sent. onAdCloseWithIVReward,
    * onVideoComplete and onEndcardShow do nothing.
    */
   private void requestInterstitialVideo(final Platform platform, final PlatformListener listener, final int index, String token, final double bidPrice) {
      final String posId = platform.posId;
      final String posName = platform.posName;

      if ((pendingAds != null) && pendingAds.containsKey(posId) && (index == 0) && (pendingAds.get(posId).size() > 0)) {
         if (listener != null) {
            listener.onLoaded(platform, true);
         }
         return;
      }

      final long requestStartTime = SystemClock.uptimeMillis();

      if (TextUtils.isEmpty(token)) {
         final MBInterstitialVideoHandler handler = new MBInterstitialVideoHandler(context2, "", posId);
         handler.playVideoMute(1);
         handler.setInterstitialVideoListener(
                 new InterstitialVideoListener() {
                    @Override
                    public void onLoadSuccess(String placementId, String unitId) {
                    }

                    @Override
                    public void onVideoLoadSuccess(String placementId, String unitId) {
                       (new UmengEventReporter.UmengEventBuilder("ad_click_request_time")).addParam("ID", posName).setValue(SystemClock.uptimeMillis() - requestStartTime).build().report();

                       (new UmengEventReporter.UmengEventBuilder("mtg_ad_fill")).addParam("ID", posName).build().report();
                       reportFill(posId, AdType.interstitial);

                       addInterstitialAd(posId, handler, index, platform.biddingPrice);

                       if (listener != null) {
                          listener.onLoaded(platform, false);
                       }
                    }

                    @Override
                    public void onVideoLoadFail(String errorMsg) {
                       reportAdError(posName, errorMsg);

                       if (listener != null) {
                          listener.onLoadFailed(platform);
                       }

                       (new UmengEventReporter.UmengEventBuilder("ad_click_request_time")).addParam("ID", posName).setValue(SystemClock.uptimeMillis() - requestStartTime).build().report();
                    }

                    @Override
                    public void onAdShow() {
                       // Order: base success, then the impression reports, then the
                       // interstitialShow callback.
                       notifyAdSuccess(AdType.interstitial, posId, posName);
                       (new UmengEventReporter.UmengEventBuilder("mtg_ad_impression")).addParam("ID", posName).build().report();
                       reportImpression(posId, AdType.interstitial);

                       Utils.dispatchCallback(CallbackNames.interstitialShow);
                    }

                    @Override
                    public void onAdClose(boolean rewardinfo) {
                       // The close goes to interstitialListener through notifyAdClosed before the
                       // interstitialClose callback.
                       notifyAdClosed(AdType.interstitial, posId, posName);

                       Utils.dispatchCallback(CallbackNames.interstitialClose);
                    }

                    @Override
                    public void onAdCloseWithIVReward(boolean isComplete, int rewardAlertStatus) {
                    }

                    @Override
                    public void onVideoAdClicked(String placementId, String unitId) {
                       reportOnce(AdType.interstitial, "mtg_ad_click", posName);
                       reportClick(posId, AdType.interstitial);
                    }

                    @Override
                    public void onVideoComplete(String placementId, String unitId) {
                    }

                    @Override
                    public void onEndcardShow(String placementId, String unitId) {
                    }

                    @Override
                    public void onShowFail(String errorMsg) {
                       reportAdError(posName, errorMsg);
                       notifyAdFailure(AdType.interstitial, posId, posName);
                    }

                 });
         (new UmengEventReporter.UmengEventBuilder("mtg_ad_request")).addParam("ID", posName).build().report();
         reportRequest(posId, AdType.interstitial);

         UnionSdkUtils.getInstance().getMainHandler().post(
                 new Runnable() {
                    @Override
                    public void run() {
                       handler.load();
                    }
                 }
         );

      } else {
         final MBBidInterstitialVideoHandler handler = new MBBidInterstitialVideoHandler(context2, "", posId);
         handler.playVideoMute(1);
         handler.setInterstitialVideoListener(
                 new InterstitialVideoListener() {
                    @Override
                    public void onLoadSuccess(String placementId, String unitId) {
                    }

                    @Override
                    public void onVideoLoadSuccess(String placementId, String unitId) {
                       (new UmengEventReporter.UmengEventBuilder("ad_click_request_time")).addParam("ID", posName).setValue(SystemClock.uptimeMillis() - requestStartTime).build().report();

                       (new UmengEventReporter.UmengEventBuilder("mtg_ad_fill")).addParam("ID", posName).build().report();
                       reportFill(posId, AdType.interstitial);

                       addInterstitialAd(posId, handler, index, platform.biddingPrice);

                       if (listener != null) {
                          listener.onLoaded(platform, false);
                       }
                    }

                    @Override
                    public void onVideoLoadFail(String errorMsg) {
                       reportAdError(posName, errorMsg);

                       if (listener != null) {
                          listener.onLoadFailed(platform);
                       }

                       (new UmengEventReporter.UmengEventBuilder("ad_click_request_time")).addParam("ID", posName).setValue(SystemClock.uptimeMillis() - requestStartTime).build().report();
                    }

                    @Override
                    public void onAdShow() {
                       notifyAdSuccess(AdType.interstitial, posId, posName);
                       (new UmengEventReporter.UmengEventBuilder("mtg_ad_impression")).addParam("ID", posName).build().report();
                       reportImpression(posId, AdType.interstitial);
                       (new UmengEventReporter.UmengEventBuilder("ad_impression_price")).addParam("ID", posName + "_" + bidPrice).build().report();

                       Utils.dispatchCallback(CallbackNames.interstitialShow);
                    }

                    @Override
                    public void onAdClose(boolean rewardinfo) {
                       notifyAdClosed(AdType.interstitial, posId, posName);

                       Utils.dispatchCallback(CallbackNames.interstitialClose);
                    }

                    @Override
                    public void onAdCloseWithIVReward(boolean isComplete, int rewardAlertStatus) {
                    }

                    @Override
                    public void onVideoAdClicked(String placementId, String unitId) {
                       reportOnce(AdType.interstitial, "mtg_ad_click", posName);
                       reportClick(posId, AdType.interstitial);
                    }

                    @Override
                    public void onVideoComplete(String placementId, String unitId) {
                    }

                    @Override
                    public void onEndcardShow(String placementId, String unitId) {
                    }

                    @Override
                    public void onShowFail(String errorMsg) {
                       reportAdError(posName, errorMsg);
                       notifyAdFailure(AdType.interstitial, posId, posName);
                    }

                 });

         (new UmengEventReporter.UmengEventBuilder("mtg_ad_request")).addParam("ID", posName).build().report();
         reportRequest(posId, AdType.interstitial);

         UnionSdkUtils.getInstance().getMainHandler().post(
                 new Runnable() {
                    @Override
                    public void run() {
                       handler.loadFromBid(token);
                    }
                 }
         );

      }
   }

   @Override
   public void showInterstitial(EventListener listener, String posId, String posName) {
      interstitialListener = listener;
      interstitialReported = false;

      Object o = pollInterstitialAd(posId);

      if (o != null) {
         if (o instanceof MBInterstitialVideoHandler) {
            MBInterstitialVideoHandler videoHandler = (MBInterstitialVideoHandler) o;

            if (videoHandler.isReady()) {
               (new UmengEventReporter.UmengEventBuilder("mtg_ad_show")).addParam("ID", posName).build().report();
               videoHandler.show();
            } else {
               notifyAdFailure(AdType.interstitial, posId, posName);
            }
         } else if (o instanceof MBBidInterstitialVideoHandler) {
            MBBidInterstitialVideoHandler videoHandler = (MBBidInterstitialVideoHandler) o;

            if (videoHandler.isBidReady()) {
               (new UmengEventReporter.UmengEventBuilder("mtg_ad_show")).addParam("ID", posName).build().report();
               videoHandler.showFromBid();
            } else {
               notifyAdFailure(AdType.interstitial, posId, posName);
            }
         }
      }
   }


   /**
    * Creates and stores a splash handler and answers onLoaded(platform, false) at once. Nothing is
    * fetched here; showSplash later loads and shows in one call with loadAndShow. Uses the same
    * index-0 early return as the other load methods.
    */
   public void loadSplash(final PlatformListener listener, final Platform platform, int index) {
      final String posId = platform.posId;
      final String posName = platform.posName;


      if ((pendingAds != null) && pendingAds.containsKey(posId) && (index == 0) && (pendingAds.get(posId).size() > 0)) {
         if (listener != null) {
            listener.onLoaded(platform, true);
         }
         return;
      }

      final long requestStartTime = SystemClock.uptimeMillis();

      final MBSplashHandler splashHandler = new MBSplashHandler("", posId);
      splashHandler.setLoadTimeOut(2);
      splashHandler.setSplashLoadListener(new MBSplashLoadListener() {
         @Override
         public void onLoadSuccessed(int reqType) {
            (new UmengEventReporter.UmengEventBuilder("ad_click_request_time")).addParam("ID", posName).setValue(SystemClock.uptimeMillis() - requestStartTime).build().report();

            (new UmengEventReporter.UmengEventBuilder("mtg_ad_fill")).addParam("ID", posName).build().report();
            reportFill(posId, AdType.splash);

            // On a successful load, rootLayout, which the ad is rendered into, is attached to
            // contentView. onShowFailed and onDismiss clear it and detach it again.
            contentView.addView(rootLayout);
         }

         @Override
         public void onLoadFailed(String reason, int reqType) {
            (new UmengEventReporter.UmengEventBuilder("ad_click_request_time")).addParam("ID", posName).setValue(SystemClock.uptimeMillis() - requestStartTime).build().report();

            reportAdError(posName, reason);
            notifyAdFailure(AdType.splash, posId, posName);
         }
      });

      splashHandler.setSplashShowListener(new MBSplashShowListener() {
         @Override
         public void onShowSuccessed() {
            (new UmengEventReporter.UmengEventBuilder("mtg_ad_impression")).addParam("ID", posName).build().report();
            reportImpression(posId, AdType.splash);

            // The splashShow callback is dispatched before the base success notification.
            Utils.dispatchCallback(CallbackNames.splashShow);

            notifyAdSuccess(AdType.splash, posId, posName);
         }

         @Override
         public void onShowFailed(String reason) {
            notifyAdFailure(AdType.splash, posId, posName);

            rootLayout.removeAllViews();
            contentView.removeView(rootLayout);
         }

         @Override
         public void onAdClicked() {
            reportOnce(AdType.splash, "mtg_ad_click", posName);
            reportClick(posId, AdType.splash);
         }

         @Override
         public void onDismiss(int arg) {
            // A dismiss dispatches splashClose and removes the layout but does not go through
            // notifyAdClosed.
            Utils.dispatchCallback(CallbackNames.splashClose);

            rootLayout.removeAllViews();
            contentView.removeView(rootLayout);
         }

         @Override
         public void onAdTick(long arg) {
         }
      });

      enqueueAd(posId, splashHandler, index);

      if (listener != null) {
         listener.onLoaded(platform, false);
      }
   }


   @Override
   public void showSplash(EventListener listener, final String posId, String posName) {
      splashListener = listener;
      splashReported = false;
      (new UmengEventReporter.UmengEventBuilder("mtg_ad_request")).addParam("ID", posName).build().report();
      reportRequest(posId, AdType.splash);

      MBSplashHandler splashHandler = (MBSplashHandler) pollAd(posId);

      if (splashHandler != null && Utils.getActivity() != null && Utils.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
         splashHandler.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
      }
      if (splashHandler != null)
         splashHandler.loadAndShow(rootLayout);
      else
         notifyAdFailure(AdType.splash, posId, posName);
   }

   @Override
   public void reportAdError(int errorCode, String errorMsg, String posName) {

   }

   /**
    * Logs the error and sends mtg_ad_error with ID "posName_errorMsg", for example "home_timeout".
    */
   @Override
   public void reportAdError(String posName, String errorMsg) {
      Logger.logMessage(TAG, posName + "_" + errorMsg);
      (new UmengEventReporter.UmengEventBuilder("mtg_ad_error")).addParam("ID", posName + "_" + errorMsg).build().report();
   }

   @Override
   protected String getPlacement() {
      return mtgPlatformName;
   }

   protected void onRequestTimeout() {

   }
}
