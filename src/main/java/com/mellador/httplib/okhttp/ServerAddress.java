/*
 * Rewrites a request address to point at the server named by the app's SDK_SERVER meta-data. The
 * address is left unchanged when that value is missing, empty or unreadable.
 */
package com.mellador.httplib.okhttp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 服务器地址：meta-data SDK_SERVER（如 http://127.0.0.1:8080）替换地址中的协议、域名和端口，路径不变
 */
public class ServerAddress {

    public static String of(Context context, String address) {
        String server = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                server = appInfo.metaData.getString("SDK_SERVER");
            }
        } catch (Exception e) {
            // 读取失败时地址不变
        }
        if (TextUtils.isEmpty(server)) {
            return address;
        }
        int path = address.indexOf('/', address.indexOf("://") + 3);
        return path < 0 ? server : server + address.substring(path);
    }
}
