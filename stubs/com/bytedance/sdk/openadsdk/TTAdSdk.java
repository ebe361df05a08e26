// 替身：穿山甲（Pangle）SDK 的入口；noFill 供测试让广告位无填充
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TTAdSdk {
    /** init 收到的 app id */
    public static volatile String appId;
    /** 这些广告位 id 加载时回无填充；默认都有填充 */
    public static final Set<String> noFill = Collections.synchronizedSet(new HashSet<String>());

    private static final TTAdManager AD_MANAGER = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
        appId = config.appId;
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
