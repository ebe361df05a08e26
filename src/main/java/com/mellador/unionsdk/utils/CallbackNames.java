/*
 * Keeps callback method names as strings. The first eleven values equal the UnionAdCallback method
 * names one for one, so they stay in step with that interface. The fields are not final, so any
 * code can reassign them at runtime.
 */
package com.mellador.unionsdk.utils;

public class CallbackNames {
    public static String rewardVideoShow="onRewardVideoShow";
    public static String rewardVideoClose="onRewardVideoClose";
    public static String rewardVideoComplete="onRewardVideoComplete";
    public static String rewardVideoFail="onRewardVideoFail";
    public static String interstitialShow="onInterstitialShow";
    public static String interstitialClose="onInterstitialClose";
    public static String interstitialShowFail="onInterstitialShowFail";
    public static String feedRenderFail="onFeedRenderFail";
    public static String feedRenderSuccess="onFeedRenderSuccess";
    public static String splashShow="onSplashShow";
    public static String splashClose="onSplashClose";


    /**
     * These five names have no matching method in UnionAdCallback.
     */
    public static String requestPermissionsSuccess="onRequestPermissionsSuccess";
    public static String requestPermissionsFail="onRequestPermissionsFail";
    public static String requestFailAndNeverAsk="onRequestFailAndNeverAsk";
    public static String privacyAccept="onPrivacyAccept";
    public static String unionSdkInitSuccess="onUnionSdkInitSuccess";

}
