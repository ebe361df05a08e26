/*
 * Builds a form-encoded POST from the same url, headers and params as GetBuilder. The overrides
 * only narrow the return type, so chained calls stay on PostFormBuilder and reach its build.
 */
package com.mellador.httplib.okhttp.builder;

import com.mellador.httplib.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;

/**
 * 表单 POST 请求
 */
public class PostFormBuilder extends GetBuilder {

    @Override
    public PostFormBuilder url(String url) {
        super.url(url);
        return this;
    }

    @Override
    public PostFormBuilder headers(Map<String, String> headers) {
        super.headers(headers);
        return this;
    }

    @Override
    public PostFormBuilder addParams(String key, String val) {
        super.addParams(key, val);
        return this;
    }

    @Override
    public RequestCall build() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        // The url is passed to the request as given rather than through HttpUrl, and the params
        // form the body. With no params, the POST carries an empty form.
        return new RequestCall(request().url(url).post(form.build()).build());
    }
}
