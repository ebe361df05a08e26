/*
 * Checks what the SDK reports after a reward video shows. It reads the Umeng events that
 * MobclickAgent records, through SdkRun.umengEvents. It also reads the batch StatSdk posts to the
 * StubServer, decoded from the report's d_data field. A second test makes the only cached reward
 * fail verification and expects no onRewardVideoComplete.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.google.gson.Gson;
import com.mbridge.msdk.MBridgeSDK;
import com.mellador.stat.StatSdk;
import com.mellador.stat.model.Event;
import com.mellador.unionsdk.ad.AdController;
import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.model.Platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private SdkRun run;

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void requestFillAndImpressionGoToUmengAndStatReport() throws Exception {
        run = new SdkRun().start();
        // The mtg reward must be cached before the show so that it is the ad shown and named in
        // every report below.
        SdkRun.waitFor(() -> AdManager.getInstance().getFillCount(new Platform(3, "mtg_reward", ""), 1) > 0);
        AdController.getInstance().showRewardVideoDelayed(1001);
        SdkRun.waitFor(() -> run.callbacks.contains("onRewardVideoClose"));

        List<String> umeng = SdkRun.umengEvents();
        // Each string is an event name plus its parameter map, in the form SdkRun.umengEvents
        // builds. The range suffix buckets a measured time, and the test expects every measurement
        // to fall in the 0 to 500 bucket.
        for (String e : new String[]{"mtg_ad_request {ID=mtg reward}", "mtg_ad_fill {ID=mtg reward}",
                "mtg_ad_impression {ID=mtg reward}", "ad_click_request_time {ID=mtg reward_0≤x<500}",
                "ad_show_time {ID=mtg reward_0≤x<500}", "ad_time {Placement=激励视频_0≤x<500}"}) {
            // Using the event as the failure message makes a miss name the expected string.
            assertTrue(e, umeng.contains(e));
        }

        // sendRightNow pushes the pending events now, so the server holds a report to inspect.
        StatSdk.getInstance(run.activity).sendRightNow();
        SdkRun.waitFor(() -> !run.server.opReports.isEmpty());
        List<String> stat = new ArrayList<>();
        // Only the first report is read; its d_data field is a JSON array of Event objects.
        for (Event e : new Gson().fromJson(run.server.opReports.get(0).get("d_data"), Event[].class)) {
            // Flattens each event to act, wds, tab1, tab2 and ad_t joined by spaces, the form of
            // the expected strings below.
            stat.add(e.act + " " + e.wds + " " + e.tab1 + " " + e.tab2 + " " + e.ad_t);
        }
        // stat.toString() as the message lists every flattened event when the check fails.
        assertTrue(stat.toString(), stat.contains("ad_request 广告请求 MTG mtg_reward 激励视频"));
        assertTrue(stat.contains("ad_fill 广告填充 MTG mtg_reward 激励视频"));
        assertTrue(stat.contains("ad_impression 广告展示 MTG mtg_reward 激励视频"));
    }

    @Test
    public void rewardThatFailsVerificationIsNotReportedComplete() throws Exception {
        // 只缓存穿山甲，它回奖励验证不通过
        MBridgeSDK.noFill.add("mtg_reward");
        // With mtg never filling, csj is the only reward cached, and unverified makes its reward
        // check fail.
        TTAdSdk.unverified.add("csj_reward");
        run = new SdkRun().start();
        SdkRun.waitFor(() -> AdManager.getInstance().getFillCount(new Platform(2, "csj_reward", ""), 1) == 1);

        AdController.getInstance().showRewardVideoDelayed(1001);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SdkRun.waitFor(() -> run.callbacks.contains("onRewardVideoClose") && !dialog.isShowing());
        // Only show and close are expected: onRewardVideoComplete must be absent when verification
        // fails.
        assertEquals(Arrays.asList("onRewardVideoShow", "onRewardVideoClose"), run.callbacks);
    }
}
