/*
 * Builds a Response that carries only an error code and message, and optionally the listener to
 * notify.
 */
package com.mellador.httplib.okhttp;

public class FailResponse<T> extends Response<T> {
    public FailResponse(int code, String msg, LoadListener listener) {
        super();
        super.code = code;
        super.msg = msg;
        super.listener = listener;
    }

    public FailResponse(int code, String msg) {
        super();
        super.code = code;
        super.msg = msg;
    }
}
