/*
 * Keeps the last OtherConfig handed over from the server and answers whether real-name
 * authentication is on. One lazily created instance is shared through the holder class.
 */
package com.mellador.common;

import com.mellador.common.bean.OtherConfig;

/**
 * 防沉迷管理，按服务器下发的配置决定是否开启实名认证
 */
public class AntiAddictionManager {
    private OtherConfig otherConfig;

    private static final class InstanceHolder {
        private static final AntiAddictionManager instance = new AntiAddictionManager();
    }

    public static AntiAddictionManager getInstance() {
        return AntiAddictionManager.InstanceHolder.instance;
    }

    //服务器下发的其他配置
    public void setOtherConfig(OtherConfig otherConfig) {
        this.otherConfig = otherConfig;
    }

    //服务器是否开启实名认证
    public boolean getServerAuthEnabled() {
        // This is false until a config is set, and only realNameAuthOpen 1 turns it on, so 0 or 2
        // both give false.
        return otherConfig != null && otherConfig.realNameAuthOpen == 1;
    }
}
