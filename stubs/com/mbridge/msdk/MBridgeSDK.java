// 替身：Mintegral SDK 的初始化入口；noFill 供测试让广告位无填充
package com.mbridge.msdk;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MBridgeSDK {
    /** init 收到的 app id */
    public static volatile String appId;
    /** 这些广告位（unit）id 加载时回无填充（测试设置）；默认都有填充 */
    public static final Set<String> noFill = Collections.synchronizedSet(new HashSet<String>());

    private static final String APP_ID = "appId";
    private static final String APP_KEY = "appKey";

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(APP_ID, appId);
        map.put(APP_KEY, appKey);
        return map;
    }

    /**
     * Only the app id is kept here; Mintegral's init starts the SDK.
     */
    public void init(Map<String, String> config, Context context) {
        appId = config.get(APP_ID);
    }
}
