/*
 * Callback that receives an error code and message when loading fails.
 */
package com.mellador.httplib.okhttp;

/**
 * 监听网络数据
 */
public interface LoadListener {
    void onError(final int code, final String msg);
}
