/*
 * Checks that an interstitial at position 1002 follows tier order rather than price. After the
 * first tier (ks, gdt) and then csj from the second tier are cached, the ks ad is expected to
 * show. The game then gets show followed by close, and csj stays in the cache.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.mellador.unionsdk.ad.AdController;
import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.model.Platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    private SdkRun run;

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Cached count for a position under type 2, the type used here for the full-screen
     * interstitial units.
     */
    private static int fill(int network, String posId) {
        return AdManager.getInstance().getFillCount(new Platform(network, posId, ""), 2);
    }

    @Test
    public void waterfallPickShows() throws Exception {
        run = new SdkRun().start();
        // 第一层的快手、广点通先缓存，下一轮缓存第二层出价 20 的穿山甲
        SdkRun.waitFor(() -> fill(4, "90002") == 1 && fill(1, "gdt_full") == 1);
        // Advancing 2 s starts the next caching round, which is the one expected to cache csj.
        SdkRun.advance(2000);
        SdkRun.waitFor(() -> fill(2, "csj_full") == 1);

        AdController.getInstance().showInterstitialDelayed(1002);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Waits for both callbacks and for the loading dialog to close, so the list is not checked
        // mid-show.
        SdkRun.waitFor(() -> run.callbacks.size() == 2 && !dialog.isShowing());
        assertEquals(Arrays.asList("onInterstitialShow", "onInterstitialClose"), run.callbacks);
        // 无竞价的广告位按层级取：第一层的快手，不看价
        assertEquals(1, SdkRun.shown("ks full"));
        assertEquals(1, fill(2, "csj_full"));
    }
}
