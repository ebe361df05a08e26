// 替身：广点通（GDT）SDK 的初始化入口；noFill 供测试让广告位无填充，renderFail 供测试让模板广告渲染失败
package com.qq.e.comm.managers;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GDTADManager {
    /** initWith 收到的 app id */
    public static volatile String appId;
    /** 这些广告位 id 加载时回无填充（测试设置）；默认都有填充 */
    public static final Set<String> noFill = Collections.synchronizedSet(new HashSet<String>());
    /** 这些广告位 id 的模板广告渲染时回失败（测试设置）；默认都渲染成功 */
    public static final Set<String> renderFail = Collections.synchronizedSet(new HashSet<String>());

    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only stores the app id here, while the GDT SDK sets itself up.
     */
    public void initWith(Context context, String appId) {
        GDTADManager.appId = appId;
    }
}
