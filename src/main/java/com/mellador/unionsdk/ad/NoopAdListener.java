/*
 * Implements PlatformListener with callbacks that do nothing; done is private, starts false and
 * nothing here sets it, so getDone always returns false.
 */
package com.mellador.unionsdk.ad;

import com.mellador.unionsdk.callback.PlatformListener;
import com.mellador.unionsdk.model.Platform;

public class NoopAdListener implements PlatformListener {
    private boolean done = false;

    public boolean getDone(){
        return done;
    }

    @Override
    public void onLoadFailed(Platform posInfo) {

    }

    @Override
    public void onLoaded(Platform posInfo, boolean hasCache) {

    }

    @Override
    public void onCompleted() {

    }
}
