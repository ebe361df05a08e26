/*
 * Holds one OkHttpClient for the whole SDK, so RequestCall, HttpClient and NetworkUtils share its
 * connection pool and threads. get and post hand out a new builder on each call.
 */
package com.mellador.httplib.okhttp;

import com.mellador.httplib.okhttp.builder.GetBuilder;
import com.mellador.httplib.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

/**
 * 请求构建入口，共用一个 OkHttpClient
 */
public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public static OkHttpClient getClient() {
        return client;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
