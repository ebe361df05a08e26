package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {
    private SdkRun run;

    @After
    public void tearDown() {
        run.stop();
    }

    private static int fill(int network, String posId) {
        return AdManager.getInstance().getFillCount(new Platform(network, posId, ""), 1);
    }

    @Test
    public void highestPricedCachedAdShowsAndCacheRefills() throws Exception {
        // mtg 先无填充：第一轮只缓存穿山甲（出价 5）
        MBridgeSDK.noFill.add("mtg_reward");
        run = new SdkRun().start();
        SdkRun.waitFor(() -> fill(2, "csj_reward") == 1);
        // 下一轮 mtg 竞价 1.0（出价 7）并填充
        MBridgeSDK.noFill.clear();
        SdkRun.advance(2000);
        SdkRun.waitFor(() -> fill(3, "mtg_reward") == 1);

        AdController.getInstance().showRewardVideoDelayed(1001);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertSame(run.activity, dialog.getOwnerActivity());
        SdkRun.waitFor(() -> run.callbacks.size() == 3 && !dialog.isShowing());
        assertEquals(Arrays.asList("onRewardVideoShow", "onRewardVideoComplete", "onRewardVideoClose"), run.callbacks);
        // 价高的 mtg 展示，穿山甲留在缓存；展示掉的 mtg 补回来
        assertEquals(1, SdkRun.shown("mtg reward"));
        assertEquals(1, fill(2, "csj_reward"));
        SdkRun.waitFor(() -> fill(3, "mtg_reward") == 1);
    }

    @Test
    public void noFillTimesOutThenWaterfallShowsFirstPlatform() throws Exception {
        TTAdSdk.noFill.add("csj_reward");
        GDTADManager.noFill.add("gdt_reward");
        KsAdSDK.noFill.add("90001");
        MBridgeSDK.noFill.add("mtg_reward");
        run = new SdkRun().start();

        AdController.getInstance().showRewardVideoDelayed(1001);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        SdkRun.advance(4000);
        SdkRun.waitFor(() -> run.callbacks.contains("onRewardVideoFail") && !dialog.isShowing());
        assertEquals("加载广告超时", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("onRewardVideoFail"), run.callbacks);

        // 穿山甲又有填充：缓存是空的，瀑布流加载第一个平台（穿山甲）并展示
        TTAdSdk.noFill.clear();
        AdController.getInstance().showRewardVideoDelayed(1001);
        SdkRun.waitFor(() -> run.callbacks.size() == 4);
        assertEquals(Arrays.asList("onRewardVideoFail", "onRewardVideoShow", "onRewardVideoComplete", "onRewardVideoClose"), run.callbacks);
        assertEquals(1, SdkRun.shown("csj reward"));
    }
}
