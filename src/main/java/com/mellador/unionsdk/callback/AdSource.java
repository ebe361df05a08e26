/*
 * Full ad-facing contract. On top of loading and caching, it shows splash, banner, feed, reward
 * video and interstitial ads, hides or dismisses banner and feed views, and destroys all ads. Show
 * methods without a position id and name sit beside overloads that take them.
 */
package com.mellador.unionsdk.callback;

public interface AdSource extends AdLoader {

    void hideBanner();

    void hideBannerLayout();

    void hideFeedLayout();

    void destroyAllAds();

    void showSplash(EventListener listener);

    void showSplash(EventListener listener, String posId, String posName);

    void showFeed(EventListener listener, String posId, int x, int y, String posName);

    void setBannerSize(EventListener listener, int width, int height);

    void dismissBanner(String posId, String posName, boolean destroy);

    void dismissFeed(String posId, String posName, boolean destroy);

    void showBanner(EventListener listener);

    void showBanner(EventListener listener, String posId, String posName);

    void showRewardVideo(EventListener listener);

    void showRewardVideo(EventListener listener, String posId, String posName);

    void showInterstitial(EventListener listener);

    void showInterstitial(EventListener listener, String posId, String posName);
}
