/*
 * Reads the current time from a server's HTTP Date header and checks an app key against a
 * server-provided JSON list. getServerTime makes the blocking request and formats the result, and
 * getServerTimeSync runs it on a new thread and waits for it. isInWhitelist fetches and parses the
 * list through HttpClient. All three resolve their URL through ServerAddress using the context
 * stored in GameActivityBridge.
 */
package com.mellador.common.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.mellador.httplib.okhttp.ServerAddress;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class ServerTimeUtils {
	/**
	 * 读取服务器响应头中的时间，失败时返回空字符串
	 */
	public static String getServerTime() {
		try {
			URL url = new URL(ServerAddress.of(GameActivityBridge.getContext(), "https://files.example/sdk/date.json"));
			URLConnection uc = url.openConnection();
			uc.connect();        //被强制调用,获取date,无有效时间返回0
			// getDate returns the Date header in epoch milliseconds, or 0 when the header is
			// absent, hence the empty-string result for 0.
			long time = uc.getDate();
			((HttpURLConnection) uc).disconnect();
			if (time == 0) {
				return "";
			}
			// Formatted in the device's default time zone with a 24-hour clock.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			return df.format(cal.getTime());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The request runs on a new thread, but task.get blocks the caller until it finishes; the
	 * result is null if the wait is interrupted or fails, otherwise getServerTime's value, which
	 * may be empty.
	 */
	public static String getServerTimeSync() {
		FutureTask task = new FutureTask(new Callable() {
			@Override
			public Object call() {
				return getServerTime();
			}
		});

		new Thread(task).start();
		String serverTime = null;
		try {
			serverTime = (String) task.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverTime;
	}

	public static boolean isInWhitelist(String appKey){
		String whiteListJsonStr = HttpClient.getInstance().get(ServerAddress.of(GameActivityBridge.getContext(), "https://files.example/sdk/date.json"));
		// An empty or null response lets any key through.
		if (TextUtils.isEmpty(whiteListJsonStr)) {
			return true;
		}
		Gson gson = new Gson();
		// Expects a JSON array of strings; a malformed body makes fromJson throw, and this method
		// does not catch it.
		String[] whiteList = gson.fromJson(whiteListJsonStr, String[].class);

		for (String str : whiteList) {
			if (str.equals(appKey)) {
				return true;
			}
		}
		return false;
	}
}
