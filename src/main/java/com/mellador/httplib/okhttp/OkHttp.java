/*
 * A process-wide singleton that holds the debug and production hosts and runs requests.
 * executePost and executeGet attach the RequestParams to the Result, have the params build a call,
 * and execute it with that Result. An HttpRequestException is printed and its type passed to
 * dealHttpException rather than rethrown.
 */
package com.mellador.httplib.okhttp;

import com.mellador.httplib.okhttp.request.RequestCall;

/**
 * 网络请求类
 */
public class OkHttp {
    private String proHost = "";
    private String debugHost = "";
    private boolean debugMode = false;

    private OkHttp() {
    }

    /**
     * 设置请求域名
     * @param debugHost
     * @param proHost
     */
    public void setHost(String debugHost, String proHost) {
        this.proHost = proHost;
        this.debugHost = debugHost;
    }

    /**
     * 开启开发者模式
     *
     * @param debugMode
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Picks the host by mode: with debugMode true and hosts "d" and "p", it returns "d".
     * RequestParams puts this in front of its path.
     */
    public String getHost() {
        return debugMode ? debugHost : proHost;
    }

    /**
     * Java initializes the holder class once, on first access, so the instance is created a single
     * time, lazily.
     */
    public static OkHttp getInstance() {
        return OkHttpHelper.instance;
    }

    private static class OkHttpHelper {
        private static OkHttp instance = new OkHttp();
    }

    public <T> void executePost(RequestParams requestParams, Result<T> result) {
        try {
            result.setRequestParams(requestParams);
            realExecute(requestParams, result);
        } catch (HttpRequestException e) {
            e.printStackTrace();
            int exceptionType = e.getType();
            dealHttpException(exceptionType);
        }
    }

    public <T> void executeGet(RequestParams requestParams, Result<T> result) {
        try {
            result.setRequestParams(requestParams);
            realExecute(requestParams, result);
        } catch (HttpRequestException e) {
            e.printStackTrace();
            int exceptionType = e.getType();
            dealHttpException(exceptionType);
        }
    }

    /**
     * GET or POST is decided inside buildCall from the params' RequestType, not by which execute
     * method called this.
     */
    private <T> void realExecute(RequestParams requestParams, Result<T> result) throws HttpRequestException {
        RequestCall requestCall = requestParams.buildCall();
        requestCall.execute(result);
    }

    private void dealHttpException(int exceptionType) {
        switch (exceptionType) {
            case HttpRequestException.JSON_PARSE_ERROR: {
                break;
            }
            case HttpRequestException.READ_TIMEOUT: {
                break;
            }
        }
    }
}
