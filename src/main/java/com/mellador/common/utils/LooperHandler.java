/*
 * Handler whose messages run on the thread of the Looper passed to its constructor.
 */
package com.mellador.common.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * 绑定到指定 Looper 的 Handler
 */

public class LooperHandler extends Handler {

    public LooperHandler(@NonNull Looper looper) {
        super(looper);
    }
}
