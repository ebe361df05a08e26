/*
 * Collects a url, headers and parameters through chained setters. build turns them into a
 * RequestCall for a GET, with the parameters added to the url. PostFormBuilder reuses the same
 * fields and request() for its POST.
 */
package com.mellador.httplib.okhttp.builder;

import com.mellador.httplib.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET 请求，参数拼在 url 上
 */
public class GetBuilder {
    protected String url;
    protected Map<String, String> headers;
    /**
     * Insertion order is kept, so parameters appear in the order they were added. Adding a key
     * again replaces its value in its original place.
     */
    protected Map<String, String> params = new LinkedHashMap<>();

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public GetBuilder addParams(String key, String val) {
        params.put(key, val);
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }

    protected Request.Builder request() {
        return new Request.Builder().headers(headers == null ? new Headers.Builder().build() : Headers.of(headers));
    }

    public RequestCall build() {
        // HttpUrl.get throws IllegalArgumentException for a url that is not a well-formed http or
        // https address. Each parameter is percent-encoded and appended after any query already in
        // the url.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        return new RequestCall(request().url(urlBuilder.build()).build());
    }
}
