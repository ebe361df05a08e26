/*
 * A serializable holder whose public fields carry a code, message, listener, raw JSON text, and a
 * single or listed T.
 */
package com.mellador.httplib.okhttp;

import java.io.Serializable;
import java.util.List;

/**
 * OkHttp响应父类
 */
public class Response<T> implements Serializable {

    private static final long serialVersionUID = -4806052232868240903L;

    public int code;

    public String msg;

    public LoadListener listener;
    public String jsonString;
    public T data;
    public List<T> dataList;

}
