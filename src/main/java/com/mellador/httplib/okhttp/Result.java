/*
 * Turns a JSON string response into typed success or failure callbacks, retrying on transport
 * errors. The payload type T is captured at construction from the concrete subclass's generic
 * superclass, and the data member is parsed only when that type is found. onError reissues the
 * request built from requestParams up to maxRetryCount times, then reports NETWORK_ERROR.
 * onResponse reads the code, message and payload under configurable keys, with code 0 meaning
 * success; an object payload becomes data and an array becomes dataList.
 */
package com.mellador.httplib.okhttp;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.$Gson$Types;
import com.mellador.httplib.okhttp.callback.StringCallback;
import okhttp3.Call;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public abstract class Result<T> extends StringCallback {

    /**
     * Code reported for every client-side failure: exhausted retries, an empty body, or any
     * exception while parsing or delivering the result.
     */
    public final static int NETWORK_ERROR = 100010;

    private RequestParams requestParams;
    /**
     * Counts retries for this callback instance and is never reset, so reusing an instance shares
     * one budget.
     */
    private int retryCount = 0;
    private int maxRetryCount = 3;

    protected boolean retry;
    protected String codeKey;
    protected String msgKey;
    protected String dataKey;
    public Type mType;

    /**
     * The keys name the JSON members that hold the status code, message and payload; the other
     * constructors use "code", "msg" and "data" with retry on.
     */
    public Result(boolean retry,String codeKey,String msgKey,String dataKey) {
        this.retry = retry;
        this.codeKey = codeKey;
        this.dataKey = dataKey;
        this.msgKey = msgKey;
        this.mType = getSuperclassTypeParameter(getClass());
    }


    public Result() {
        this(true);
    }

    public Result(boolean retry) {
        this(retry,"code","msg","data");
    }

    public void setRequestParams(RequestParams requestParams) {
        this.requestParams = requestParams;
    }

    /**
     * Only the immediate superclass is inspected: for new Result<User>(){...} it returns the
     * canonical User type, and for a raw Result subclass it returns null.
     */
    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            return null;
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    @Override
    public void onError(Call call, Exception e) {
        AdnLog.e("onError", "onError" + e.getMessage()+"\n---request url---" + call.request().url());
        // With maxRetryCount 3, a request that keeps failing is sent four times, as retryCount
        // goes 1, 2, 3 before the check fails and onFail runs once. Without setRequestParams, the
        // first error goes straight to onFail.
        if(retry&&retryCount<maxRetryCount&&requestParams!=null) {
            retryCount++;
            requestParams.buildCall().execute(this);
        }else{
            onFail(new FailResponse<T>(NETWORK_ERROR, "网络异常"));
        }
    }

    @Override
    public void onResponse(String s) {
        parseResult(s);
    }

    private void parseResult(String result) {
        if (TextUtils.isEmpty(result)) {
            onFail(new FailResponse<T>(NETWORK_ERROR, "网络异常"));
            return;
        }
        try {
            Gson gson = new Gson();
            JsonParser parse = new JsonParser();
            // The body must be a JSON object, and a missing codeKey or msgKey member throws into
            // the catch below.
            JsonObject jo = parse.parse(result).getAsJsonObject();
            AdnLog.e("response", jo.toString());
            int code = jo.get(codeKey).getAsInt();
            if (code == 0) {
                SuccessResponse<T> successResponse = new SuccessResponse<>();
                successResponse.code = code;
                // A JSON null or primitive payload leaves both data and dataList unset, and a
                // missing payload member throws and ends as NETWORK_ERROR.
                if (mType != null) {
                    JsonElement element = jo.get(dataKey);
                    successResponse.jsonString = element.toString();
                    if (element.isJsonObject()) {
                        successResponse.data = gson.fromJson(element, mType);
                    } else if (element.isJsonArray()) {
                        // Each array item is parsed with the same mType, so T describes one item;
                        // [{"id":1},{"id":2}] yields a two-item dataList.
                        successResponse.dataList =new ArrayList<T>();
                        JsonArray array = element.getAsJsonArray();
                        for (JsonElement element1 : array) {
                            T obj = gson.fromJson(element1, mType);
                            successResponse.dataList.add(obj);
                        }
                    }
                }
                successResponse.msg = jo.get(msgKey).getAsString();
                onSuccess(successResponse);
            } else {
                String msg = jo.get(msgKey)
                        .getAsString();
                onFail(new FailResponse<T>(code, msg));
            }
        } catch (Exception e) {
            e.printStackTrace();
            onFail(new FailResponse<T>(NETWORK_ERROR, "网络异常"));
        }
    }

    /**
     * 请求错误
     *
     * @param failResponse
     */
    public abstract void onFail(FailResponse<T> failResponse);

    /**
     * 请求成功
     *
     * @param response
     */
    public abstract void onSuccess(SuccessResponse<T> response);
}
