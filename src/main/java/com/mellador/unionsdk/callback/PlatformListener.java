/*
 * Receives per-platform load results, including whether the ad was cached.
 */
package com.mellador.unionsdk.callback;

import com.mellador.unionsdk.model.Platform;

public interface PlatformListener {
    void onCompleted();

    void onLoadFailed(Platform platform);

    void onLoaded(Platform platform, boolean cached);
}
