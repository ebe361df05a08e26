/*
 * String constants whose values match callback method names, such as those declared by
 * PrivacyCallback and PermissionCallback.
 */
package com.mellador.common.utils;

public class CallbackNames {
    public static final String AUTH_SUCCESS = "onAuthSuccess"; //实名认证
    public static final String AUTH_CANCEL = "onAuthCancel";
    /**
     * Unlike the two auth names above, this and the following fields are not final, so other code
     * can reassign them.
     */
    public static String PRIVACY_ACCEPT = "onPrivacyAccept";
    public static String REQUEST_PERMISSIONS_SUCCESS = "onRequestPermissionsSuccess";
    public static String REQUEST_PERMISSIONS_FAIL = "onRequestPermissionsFail";
    public static String REQUEST_FAIL_AND_NEVER_ASK = "onRequestFailAndNeverAsk"; //有权限被拒绝且勾选不再询问
    //实名认证对话框关闭
    public static String AUTH_DIALOG_CLOSE = "onAuthDialogClose";
}
