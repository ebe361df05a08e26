/*
 * An exception that tags an HTTP failure with an integer type from the constants below. Callers
 * read that type back through getType to decide how to react.
 */
package com.mellador.httplib.okhttp;

public class HttpRequestException extends Exception {

	private static final long serialVersionUID = -2914696702912899385L;
	/**
	 * Zero marks an unclassified failure, while the specific cases use negative values.
	 */
	public static final int UNKOWN_EXCEPTION = 0;

	public static final int NETWORK_UNAVAILABLE = -1;// 网络不可用

	public static final int CONNECT_TIMEOUT = -2;// 链接超时

	public static final int UNLOGIN = -3;// 未登录

	public static final int FILE_NOTFOUND = -4;// 没找到文件

	public static final int READ_TIMEOUT = -5; // 读取超时

	public static final int HTTP_STATUS_ERROR = -6; // 状态异常

	public static final int JSON_PARSE_ERROR = -11; // 解析异常

	/**
	 * Set once by a constructor; the no-argument constructor stores UNKOWN_EXCEPTION.
	 */
	private int type;

	public HttpRequestException() {
		this(UNKOWN_EXCEPTION);
	}

	public HttpRequestException(int type) {
		this.type = type;
	}

	public HttpRequestException(int type, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.type = type;
	}

	public HttpRequestException(int type, String detailMessage) {
		super(detailMessage);
		this.type = type;
	}

	public HttpRequestException(int type, Throwable throwable) {
		super(throwable);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
