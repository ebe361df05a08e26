/*
 * RequestCall reports a request here: the body text on success, otherwise the call and an
 * exception.
 */
package com.mellador.httplib.okhttp.callback;

import okhttp3.Call;

/**
 * 以字符串返回响应体的回调
 */
public abstract class StringCallback {

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(String response);
}
