/*
 * Runs a blocking GET on the shared OkHttp client and returns the body text, holding the calling
 * thread until the reply is read.
 */
package com.mellador.common.utils;

import com.mellador.httplib.okhttp.OkHttpUtils;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 简单的 GET 请求
 */
public class HttpClient {
    private static final class InstanceHolder {
        private static final HttpClient instance = new HttpClient();
    }

    public static HttpClient getInstance() {
        return HttpClient.InstanceHolder.instance;
    }

    //返回响应内容，失败时返回空字符串
    public String get(String url) {
        // The request is built inside the try resources, so a malformed url is caught like any
        // other failure and also yields the empty string. The response is closed on every path.
        try (Response response = OkHttpUtils.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? response.body().string() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
