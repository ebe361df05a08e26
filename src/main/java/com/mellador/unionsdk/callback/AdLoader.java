/*
 * Adds bid requests and reward-video and interstitial loads to the cache and error contract; each
 * call reports back through a PlatformListener.
 */
package com.mellador.unionsdk.callback;

import com.mellador.unionsdk.model.Platform;

public interface AdLoader extends AdCacheStore{
    void requestBid(Platform platform, PlatformListener listener);

    void loadRewardVideo(Platform platform, PlatformListener listener, int basePrice);

    void loadInterstitial(Platform platform, PlatformListener listener, int basePrice);
}
