/*
 * Checks SDK start-up against the StubServer. It covers the app ids handed to each ad network, the
 * banner and feed layouts, and the filled caches. It also covers the kept config used when the
 * server is down, a blocked device getting no ads, a show before the config arrives, and calls
 * without a position or with multiPos set to 0.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.kwad.sdk.api.KsAdSDK;
import com.mbridge.msdk.MBridgeSDK;
import com.mellador.unionsdk.ad.AdController;
import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.model.Platform;
import com.qq.e.comm.managers.GDTADManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private SdkRun run;

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * type picks which ad type's cache is counted; the tests pass 1, 2 and 4.
     */
    private static int fill(int network, String posId, int type) {
        return AdManager.getInstance().getFillCount(new Platform(network, posId, ""), type);
    }

    @Test
    public void startInitsNetworksAndFillsCaches() throws Exception {
        run = new SdkRun().start();

        assertEquals("game1", run.game.appId);
        // Each ad network class keeps the app id from the config in a static field, read here.
        assertEquals("csj_app", TTAdSdk.appId);
        assertEquals("gdt_app", GDTADManager.appId);
        assertEquals("ks_app", KsAdSDK.appId);
        assertEquals("mtg_app", MBridgeSDK.appId);
        // 每个平台两个布局：banner 和信息流
        ViewGroup content = run.activity.findViewById(android.R.id.content);
        SdkRun.waitFor(() -> content.getChildCount() == 8);
        // 各平台都按层级加载：竞价的 mtg 激励视频、快手和广点通的全屏视频、穿山甲的 banner
        SdkRun.waitFor(() -> fill(3, "mtg_reward", 1) > 0 && fill(4, "90002", 2) > 0
                && fill(1, "gdt_full", 2) > 0 && fill(2, "csj_banner", 4) > 0);
    }

    @Test
    public void keptConfigIsUsedWhenServerIsDown() throws Exception {
        run = new SdkRun().start();
        // Stops the server and releases the controller, then starts again in the same activity.
        // game is reset to null because start waits for it to be non-null and would otherwise
        // return at once with the old config.
        run.server.stop();
        AdController.getInstance().release();
        run.game = null;

        run.start();
        // With the server down, game1 can only come from the config kept by the first start.
        assertEquals("game1", run.game.appId);
    }

    @Test
    public void blockedDeviceLoadsNoConfig() throws Exception {
        run = new SdkRun();
        // Blocks the ANDROID_ID that the SdkRun constructor wrote as device1.
        run.server.blockedOpenIds.add(Settings.Secure.getString(run.activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        // A blocked device never receives a config, so start would time out; this variant does not
        // wait.
        run.startWithoutWaiting();
        // getNoAd turning true shows the block took effect; stop resets it for the next test.
        SdkRun.waitFor(() -> AdManager.getInstance().getNoAd());

        AdController.getInstance().showRewardVideoDelayed(1001);
        // The show is refused with this toast, and no config ever reaches the game.
        assertEquals("当前无广告", ShadowToast.getTextOfLatestToast());
        assertNull(run.game);
    }

    @Test
    public void adCalledBeforeConfigArrivesShowsFromDefaults() throws Exception {
        run = new SdkRun();
        run.startWithoutWaiting();
        // 游戏配置还没到：按 UnionConfig.json 的第一个平台（穿山甲）加载并展示
        assertNull(run.game);
        AdController.getInstance().showRewardVideoDelayed(1001);
        SdkRun.waitFor(() -> run.callbacks.contains("onRewardVideoClose"));
        assertEquals(1, SdkRun.shown("csj reward"));
    }

    @Test
    public void showCallsAfterStartReachTheGameConfigPositions() throws Exception {
        run = new SdkRun();
        // Changes the first "multiPos": 1 in game1.json to 0; it must happen before start fetches
        // the config.
        run.serveGame1("\"multiPos\": 1", "\"multiPos\": 0");
        run.start();
        // 不带广告位的调用展示该类型的第一个广告位；multiPos 为 0 的配置同样走 AdManager
        AdController.getInstance().showRewardVideo();
        // The call without a position must reach a configured reward position and end in
        // onRewardVideoClose.
        SdkRun.waitFor(() -> run.callbacks.contains("onRewardVideoClose"));
        AdController.getInstance().showInterstitialDelayed(1002);
        SdkRun.waitFor(() -> run.callbacks.contains("onInterstitialClose"));
    }
}
