package com.mellador.unionsdk.ad;

import com.mellador.unionsdk.callback.PlatformListener;
import com.mellador.unionsdk.model.Platform;

public class NoopAdListener implements PlatformListener {
    private boolean done = false;

    public boolean getDone(){
        return done;
    }

    @Override
    public void onPlatformReady(Platform posInfo) {

    }

    @Override
    public void onPlatformFailed(Platform posInfo, boolean hasCache) {

    }

    @Override
    public void onCompleted() {

    }
}
