package com.mellador.httplib.okhttp;

/**
 * 成功相应体
 */
public class SuccessResponse<T> extends Response<T> {
}
