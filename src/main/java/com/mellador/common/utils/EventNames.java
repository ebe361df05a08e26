/*
 * Static event-name strings used as reporting keys; none is final, so other code could reassign
 * any of them.
 */
package com.mellador.common.utils;

/**
 * 事件名字
 */

public class EventNames {
    /**
     * The names in this group share the base_ prefix.
     */
    public static String INSTALL_EVENT = "base_install"; // 安装数据
    public static String PRIVACY_EVENT = "base_privacy"; // 隐私协议
    public static String PRIVACY_CLICK_EVENT = "base_privacy_click";//隐私协议点击
    public static String PERMISSION_EVENT = "base_permission"; // 运行时权限
    public static String GAME_START_EVENT = "base_game_start"; // 启动信息
    public static String JSON_EVENT = "base_json";
    public static String UMENG_INIT_EVENT = "umeng_init"; // 友盟初始化信息
}
