package com.mellador.unionsdk.callback;

import com.mellador.unionsdk.model.Platform;

public interface AdLoader extends AdCacheStore{
    void requestPlatformAd(Platform platform, PlatformListener listener);

    void requestPlatformAdWithCount(Platform platform, PlatformListener listener, int adCount);

    void showPlatformAd(Platform platform, PlatformListener listener, int type);
}
