// 替身：穿山甲（Pangle）SDK 的 TTAdManager，只含本项目调用的成员
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
