package com.mellador.unionsdk.callback;

public interface AdSource extends AdLoader {

    void requestAllAds();

    void showAllAds();

    void closeAllAds();

    void destroyAllAds();

    void requestAd(EventListener getPlans);

    void requestAdWithPosition(EventListener listener, String adFeed, String position);

    void requestAdWithParams(EventListener listener, String adFeed, int width, int height, String position);

    void requestAdWithSize(EventListener listener, int data, int data1);

    void reportAdResult(String type, String posName, boolean result);

    void reportAdShow(String type, String posName, boolean success);

    void showAd(EventListener listener);

    void showAdAtPosition(EventListener listener, String adFeed, String position);

    void closeAd(EventListener listener);

    void closeAdAtPosition(EventListener listener, String adFeed, String position);

    void destroyAd(EventListener listener);

    void destroyAdAtPosition(EventListener listener, String adFeed, String position);
}
