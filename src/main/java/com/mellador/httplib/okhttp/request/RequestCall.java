/*
 * Holds one finished Request. execute sends it asynchronously on the shared client, so the
 * StringCallback runs on an OkHttp worker thread, not the main thread.
 */
package com.mellador.httplib.okhttp.request;

import com.mellador.httplib.okhttp.OkHttpUtils;
import com.mellador.httplib.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 一次待执行的请求
 */
public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final StringCallback callback) {
        // Each execute makes a new Call, so the same request can be sent more than once.
        OkHttpUtils.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx reply becomes an error carrying its code; for example, a 404
                        // yields request failed, response code: 404.
                        callback.onError(call, new IOException("request failed, response code: " + response.code()));
                        return;
                    }
                    callback.onResponse(response.body().string());
                } catch (IOException e) {
                    callback.onError(call, e);
                } finally {
                    // Closing in finally frees the connection on success, on an HTTP error and on
                    // a read failure alike.
                    response.close();
                }
            }
        });
    }
}
