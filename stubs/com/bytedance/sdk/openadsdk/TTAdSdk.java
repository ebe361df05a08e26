// 替身：穿山甲（Pangle）SDK 的入口；noFill 供测试让广告位无填充，unverified 供测试让激励视频奖励验证不通过，filterWords 供测试给模板广告不感兴趣的词
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TTAdSdk {
    /** init 收到的 app id */
    public static volatile String appId;
    /** 这些广告位 id 加载时回无填充；默认都有填充 */
    public static final Set<String> noFill = Collections.synchronizedSet(new HashSet<String>());
    /** 这些广告位 id 的激励视频回奖励验证不通过；默认都通过 */
    public static final Set<String> unverified = Collections.synchronizedSet(new HashSet<String>());
    /** 模板广告（banner、信息流）带的不感兴趣的词；默认没有 */
    public static final List<FilterWord> filterWords = Collections.synchronizedList(new ArrayList<FilterWord>());

    private static final TTAdManager AD_MANAGER = new TTAdManager();

    /**
     * This stub only records the app id; Pangle's init starts the SDK itself.
     */
    public static void init(Context context, TTAdConfig config) {
        appId = config.appId;
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
