/*
 * Describes one request and turns it into a RequestCall. The Builder collects the type, headers, a
 * full url or a path, and form parameters, which are fed straight into GET or POST builders taken
 * from OkHttpUtils. build copies all of this into a RequestParams, and buildCall later applies the
 * headers and target url to the matching builder.
 */
package com.mellador.httplib.okhttp;

import android.text.TextUtils;

import com.mellador.httplib.okhttp.builder.GetBuilder;
import com.mellador.httplib.okhttp.builder.PostFormBuilder;
import com.mellador.httplib.okhttp.request.RequestCall;

import java.util.HashMap;

/**
 * 请求实体
 */
public class RequestParams {
    private HashMap<String, String> headers;
    private PostFormBuilder postFormBuilder;
    private GetBuilder getBuilder;
    private RequestType requestType;
    private String url;
    private String path;

    public RequestParams() {
        headers = new HashMap<>();
        postFormBuilder = OkHttpUtils.post();
        getBuilder = OkHttpUtils.get();
    }

    /**
     * A non-empty url wins; otherwise the current host is prefixed to path, so host "h" and path
     * "/a" give "h/a".
     */
    public RequestCall buildCall() {
        String targetUrl;
        if (!TextUtils.isEmpty(url)) {
            targetUrl = url;
        } else {
            targetUrl = OkHttp.getInstance().getHost() + path;
        }
        // Any type other than GET, including null, goes to the POST form builder.
        if (requestType == RequestType.GET) {
            return getBuilder
                    .headers(headers)
                    .url(targetUrl)
                    .build();
        } else {
            return postFormBuilder
                    .headers(headers)
                    .url(targetUrl)
                    .build();
        }
    }

    public static class Builder {
        private HashMap<String, String> headers;
        private PostFormBuilder postFormBuilder;
        private GetBuilder getBuilder;
        private RequestType requestType;
        private String url;
        private String path;

        public Builder(RequestType requestType) {
            // Stays null unless header is called, and build copies it over the constructor's empty
            // map.
            headers = null;
            postFormBuilder = OkHttpUtils.post();
            getBuilder = OkHttpUtils.get();
            this.requestType = requestType;
        }

        public Builder header(HashMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * Parameters go into the builder for the chosen type at once; with a null type they are
         * dropped.
         */
        public Builder addParams(String key, String value) {
            if (requestType == RequestType.GET) {
                getBuilder.addParams(key, value);
            } else if (requestType == RequestType.POST) {
                postFormBuilder.addParams(key, value);
            }
            return this;
        }

        public PostFormBuilder getPostFormBuilder() {
            return postFormBuilder;
        }

        public GetBuilder getGetBuilder() {
            return getBuilder;
        }

        public RequestParams build() {
            RequestParams requestParams = new RequestParams();
            // Only one of url and path is stored, so setting a url here makes buildCall ignore the
            // path.
            if(!TextUtils.isEmpty(url)) {
                requestParams.url =url;
            }else{
                requestParams.path = path;
            }
            // The builders already hold the added parameters, so handing them over keeps those
            // parameters with the request.
            requestParams.postFormBuilder = postFormBuilder;
            requestParams.getBuilder = getBuilder;
            requestParams.requestType = requestType;
            requestParams.headers = headers;
            return requestParams;
        }
    }

    public enum RequestType {
        GET,
        POST
    }
}
