/*
 * Checks splash ads at positions 1003 and 1006. A shown splash is expected in a root layout added
 * over the 8 banner and feed layouts and removed on close. A splash with no fill still ends with
 * onSplashClose alone. Two positions sharing one gdt unit are both expected to show.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.mellador.unionsdk.ad.AdController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private SdkRun run;

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void splashLoadsShowsInRootLayoutAndCloses() throws Exception {
        run = new SdkRun().start();
        ViewGroup content = run.activity.findViewById(android.R.id.content);
        // Waits for the 8 banner and feed layouts, so the splash root layout added later becomes
        // child index 8.
        SdkRun.waitFor(() -> content.getChildCount() == 8);
        // 展示的当下：根布局盖在 banner、信息流布局之上，里面是开屏 View
        int[] splashViews = {-1};
        // Runs when onSplashShow arrives, so it sees the view tree during the show. The array lets
        // the lambda store a result, and -1 means it never ran.
        run.onCallback = name -> {
            if (name.equals("onSplashShow")) {
                splashViews[0] = ((ViewGroup) content.getChildAt(8)).getChildCount();
            }
        };

        AdController.getInstance().showSplashDelayed(1003);
        SdkRun.waitFor(() -> run.callbacks.contains("onSplashClose"));
        assertEquals(Arrays.asList("onSplashShow", "onSplashClose"), run.callbacks);
        assertEquals(1, splashViews[0]);
        // Back to 8 children: the splash root layout is removed after close.
        assertEquals(8, content.getChildCount());
    }

    @Test
    public void splashWithoutFillEndsClosed() throws Exception {
        TTAdSdk.noFill.add("csj_splash");
        run = new SdkRun().start();

        AdController.getInstance().showSplashDelayed(1003);
        // Moves 10 s past the load so the no-fill request can end; only onSplashClose is then
        // expected, without onSplashShow.
        SdkRun.advance(10000);
        SdkRun.waitFor(() -> run.callbacks.contains("onSplashClose"));
        assertEquals(Collections.singletonList("onSplashClose"), run.callbacks);
    }

    @Test
    public void twoSplashPositionsLoadingOneGdtUnitAtOnceBothShow() throws Exception {
        run = new SdkRun();
        // Must be set before start, which fetches the config from this folder.
        run.server.configDir = new File("src/test/resources/union_sdk/shared_splash");
        run.start();

        AdController.getInstance().showSplashDelayed(1003);
        AdController.getInstance().showSplashDelayed(1006);
        // Four callbacks in total for the two show calls.
        SdkRun.waitFor(() -> run.callbacks.size() == 4);
        assertEquals(2, SdkRun.shown("gdt splash"));
        // 两次展示都报给了后一个请求：前一个请求等到超时才结束，不留给下一个测试
        SdkRun.advance(10000);
    }
}
