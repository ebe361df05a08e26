/*
 * A Handler bound to whichever Looper the caller passes in.
 */
package com.mellador.unionsdk.utils;

import android.os.Handler;
import android.os.Looper;

public class MainHandler extends Handler {
    public MainHandler(Looper looper) {
        super(looper);
    }
}
