/*
 * Checks how caching rounds order and load networks for the reward position. A bid price sets
 * where mtg falls among the tiers, and a no-fill moves loading on to the next tier. Rounds stop
 * once the cache holds two ads, and tiers with the same price are all kept. A lost bid keeps the
 * configured price, and bid prices must parse where the decimal separator is a comma.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.model.Platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WaterfallTest {
    private SdkRun run;

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void bidPriceOrdersHierarchiesNoFillLoadsNextUntilCacheIsFull() throws Exception {
        // mtg 出价 0.5，折 3，排到穿山甲（5）之后、广点通和快手（0）之前；穿山甲无填充
        BidManager.prices.put("mtg_reward", 0.5);
        TTAdSdk.noFill.add("csj_reward");
        run = new SdkRun().start();

        // 第一轮：穿山甲无填充，接着加载下一层的 mtg；2 秒后下一轮同样再来一次
        Platform mtg = new Platform(3, "mtg_reward", "");
        SdkRun.waitFor(() -> AdManager.getInstance().getFillCount(mtg, 1) == 1);
        SdkRun.advance(2000);
        SdkRun.waitFor(() -> AdManager.getInstance().getFillCount(mtg, 1) == 2);
        // 缓存够两个（至少一个有价）后不再有新的一轮
        int[] steps = {0};
        // Runs 20 one-second steps, 20 s of clock, during which no further round may send
        // requests. steps is an array so the lambda can count.
        SdkRun.waitFor(() -> {
            SdkRun.advance(1000);
            return ++steps[0] == 20;
        });
        List<String> requests = new ArrayList<>();
        for (String e : SdkRun.umengEvents()) {
            // Keeps reward ad_request events from any network; csj requests are expected under the
            // name union_ad_request.
            if (e.matches("\\w+_ad_request \\{ID=\\w+ reward}")) {
                requests.add(e);
            }
        }
        // Exactly two rounds, each csj then mtg; a third round would add entries.
        assertEquals(Arrays.asList("union_ad_request {ID=csj reward}", "mtg_ad_request {ID=mtg reward}",
                "union_ad_request {ID=csj reward}", "mtg_ad_request {ID=mtg reward}"), requests);
    }

    private static int fill(int network, String posId) {
        return AdManager.getInstance().getFillCount(new Platform(network, posId, ""), 1);
    }

    @Test
    public void tiersOfTheSamePriceAreAllKept() throws Exception {
        // 广点通和快手各成一层，出价都是 0；mtg 和穿山甲无填充，轮到价为 0 的层级
        MBridgeSDK.noFill.add("mtg_reward");
        TTAdSdk.noFill.add("csj_reward");
        run = new SdkRun();
        // Turns the "}," and whitespace before the ks entry into "}], [" and puts the entry back
        // from group 1, closing one tier and starting a new one with ks.
        run.serveGame1("\\},\\s+(\\{\"type\": 4, \"name\": \"ks\", \"posId\": \"90001\")", "}], [$1");
        run.start();

        // A gdt fill shows the tier at price 0 holding gdt is loaded even though ks, in its own
        // tier, has the same price.
        SdkRun.waitFor(() -> fill(1, "gdt_reward") == 1);
    }

    @Test
    public void lostBidDoesNotHoldUpTheRound() throws Exception {
        // mtg 竞价失败，价仍是配置的 5，与穿山甲同层；穿山甲加载完这一轮就结束，下一轮再缓存一个
        BidManager.prices.put("mtg_reward", BidManager.FAIL);
        // FAIL makes the mtg bid lose, and the next line lowers the configured 10 to 5, so mtg
        // shares csj's tier.
        run = new SdkRun();
        run.serveGame1("\"biddingPrice\": 10", "\"biddingPrice\": 5");
        run.start();

        // Advances a second per check until csj holds two, which takes a second round.
        SdkRun.waitFor(() -> {
            SdkRun.advance(1000);
            return fill(2, "csj_reward") == 2;
        });
    }

    @Test
    public void fractionalBidPriceWorksWhereCommaIsTheDecimalSeparator() throws Exception {
        // 德语地区的小数点是逗号
        Locale.setDefault(Locale.GERMANY);
        // Under the German locale 1.5 is written "1,5"; the test only needs mtg to be cached.
        BidManager.prices.put("mtg_reward", 1.5);
        run = new SdkRun().start();
        SdkRun.waitFor(() -> fill(3, "mtg_reward") == 1);
    }
}
