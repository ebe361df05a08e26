/*
 * Sends blocking GET or form POST requests on the shared OkHttp client and returns the body text.
 * One eagerly created instance is shared.
 */
package com.mellador.unionsdk.utils;

import com.mellador.httplib.okhttp.OkHttpUtils;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 同步网络请求，须在工作线程调用；失败时返回空字符串
 */
public class NetworkUtils {
    private static final NetworkUtils instance = new NetworkUtils();

    public static NetworkUtils getInstance() {
        return instance;
    }

    public String request(String url) {
        // The url is parsed here, outside execute's try, so a malformed url throws
        // IllegalArgumentException instead of returning an empty string.
        return execute(new Request.Builder().url(url).build());
    }

    public String requestWithParams(String url, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        // Each entry becomes a form field in map order; for example, a=1 and b=2 give the body
        // a=1&b=2. An empty map sends an empty form.
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        return execute(new Request.Builder().url(url).post(form.build()).build());
    }

    private String execute(Request request) {
        try (Response response = OkHttpUtils.getClient().newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
