/*
 * Stands in for a game's Activity so the SDK can be exercised by hand. onCreate registers the
 * activity as the ad callback and then starts the SDK. play turns a call name into one
 * AdController request for a fixed placement id. Every callback only prints its own name, so the
 * console shows which ad events arrived and in what order.
 */
package com.mellador.example;

import android.app.Activity;
import android.os.Bundle;

import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.ad.AdController;
import com.mellador.unionsdk.callback.UnionAdCallback;

/**
 * 示例：代替游戏的 Activity。启动 SDK，打印收到的回调，按名字调用广告
 */
public class ExampleActivity extends Activity implements UnionAdCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is registered before init, so it is in place from the first moment the SDK
        // runs.
        UnionSdkUtils.getInstance().setUnionAdCallback(this);
        UnionSdkUtils.getInstance().init(this);
    }

    /** 游戏里的广告按钮，广告位 id 见 game/example.json */
    public void play(String call) {
        AdController ads = AdController.getInstance();
        // Switching on a null call throws NullPointerException, while other unknown names only
        // print. The feed pair uses id 1005 both for showing (setBannerSizeDelayed with 0, 0) and
        // for releasing (releaseCsjAdDelayed), just as banner and hide-banner share 1004.
        switch (call) {
            case "reward": ads.showRewardVideoDelayed(1001); break;
            case "interstitial": ads.showInterstitialDelayed(1002); break;
            case "splash": ads.showSplashDelayed(1003); break;
            case "banner": ads.showBannerDelayed(1004); break;
            case "hide-banner": ads.hideBannerDelayed(1004); break;
            case "feed": ads.setBannerSizeDelayed(1005, 0, 0); break;
            case "hide-feed": ads.releaseCsjAdDelayed(1005); break;
            default: System.out.println("unknown call: " + call);
        }
    }

    @Override public void onRewardVideoShow() { System.out.println("onRewardVideoShow"); }
    @Override public void onRewardVideoClose() { System.out.println("onRewardVideoClose"); }
    @Override public void onRewardVideoComplete() { System.out.println("onRewardVideoComplete"); }
    @Override public void onRewardVideoFail() { System.out.println("onRewardVideoFail"); }
    @Override public void onInterstitialShow() { System.out.println("onInterstitialShow"); }
    @Override public void onInterstitialClose() { System.out.println("onInterstitialClose"); }
    @Override public void onInterstitialShowFail() { System.out.println("onInterstitialShowFail"); }
    @Override public void onFeedRenderFail() { System.out.println("onFeedRenderFail"); }
    @Override public void onFeedRenderSuccess() { System.out.println("onFeedRenderSuccess"); }
    @Override public void onSplashShow() { System.out.println("onSplashShow"); }
    @Override public void onSplashClose() { System.out.println("onSplashClose"); }
}
