package com.mellador.unionsdk.callback;

import com.mellador.unionsdk.model.Platform;

public interface PlatformListener {
    void onCompleted();

    void onPlatformReady(Platform platform);

    void onPlatformFailed(Platform platform, boolean isFirst);
}
