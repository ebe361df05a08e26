// 替身：快手（Kuaishou）广告 SDK 的入口；noFill 供测试让广告位无填充
package com.kwad.sdk.api;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class KsAdSDK {
    /** init 收到的 app id */
    public static volatile String appId;
    /** 这些广告位 id 加载时回无填充（测试设置）；默认都有填充 */
    public static final Set<String> noFill = Collections.synchronizedSet(new HashSet<String>());

    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    /**
     * Only the app id is kept; Kuaishou's init starts the SDK.
     */
    public static void init(Context context, SdkConfig config) {
        appId = config.appId;
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
