/*
 * Serves as a dynamic-proxy handler wrapped around an Activity's Window.Callback to intercept the
 * back key. A back-key press shows a confirmation dialog and is consumed, and the dialog's
 * negative button finishes the activity. Every other call, including the back key's release, is
 * forwarded to the original callback by reflection. The activity is held through a weak reference,
 * so the handler does not keep it alive.
 */
package com.mellador.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WindowCallbackHandler implements InvocationHandler {
	private Window.Callback originalCallback;

	private WeakReference<Activity> activityRef;

	public WindowCallbackHandler(Activity activity, Window.Callback callback) {
		this.originalCallback = callback;
		activityRef = new WeakReference<>(activity);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		if(method.getName().equals("dispatchKeyEvent") && args != null && args.length > 0) {
			KeyEvent event = (KeyEvent) args[0];
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				if(activityRef != null) {
					new AlertDialog.Builder(activityRef.get(), android.R.style.Theme_Material_Light_Dialog_Alert).setMessage("即将退出游戏").setPositiveButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activityRef.get().finish();
						}
					}).create().show();
					// Returning true marks the event as handled, so the original callback never
					// receives this ACTION_DOWN.
					return true;
				}
			}
		}
		try {
			// proxied method call
			return method.invoke(originalCallback, args);
		} catch (Throwable t) {
			// InvocationTargetException is unwrapped so the callback's own exception, checked or
			// not, reaches the caller unchanged without being declared.
			sneakyThrow(t instanceof InvocationTargetException ? t.getCause() : t);
		}
		return null;
	}

	/**
	 * The cast to T is erased, so the throwable is rethrown as is, bypassing checked-exception
	 * rules; this method never returns normally.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
