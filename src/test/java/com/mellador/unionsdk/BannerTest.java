/*
 * Starts the SDK through SdkRun, waits for a csj banner to be cached, then shows and hides it
 * through AdController with id 1004. The banner sits in a bottom-centred layout whose size comes
 * from a 640x100 design size scaled by screen width over 720. Time on screen adds up across
 * show/hide cycles. After 20 seconds the hide only hides the banner; after another 20, past the
 * 30-second limit, the hide removes it. shows() counts csj banner ad_show_time events while
 * holding MobclickAgent.events as a lock.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mellador.unionsdk.ad.AdController;
import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.model.Platform;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    private SdkRun run;

    @After
    public void tearDown() {
        // run is assigned inside the test; stop ends that SDK run.
        run.stop();
    }

    /** 报过几次 csj banner 的展示（ad_show_time） */
    private static long shows() {
        synchronized (MobclickAgent.events) {
            return MobclickAgent.events.stream().filter(e -> e.name.equals("ad_show_time")
                    && String.valueOf(e.params.get("ID")).startsWith("csj banner")).count();
        }
    }

    @Test
    public void bannerIsHiddenUntilShownPastItsTimeLimitThenRemoved() throws Exception {
        run = new SdkRun().start();
        // 缓存里的 banner 带着游戏配置的 impression_time_limit（30 秒）
        SdkRun.waitFor(() -> AdManager.getInstance().getFillCount(new Platform(2, "csj_banner", ""), 4) > 0);

        AdController.getInstance().showBannerDelayed(1004);
        SdkRun.waitFor(() -> run.layoutWithAd() != null);
        ViewGroup layout = run.layoutWithAd();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) layout.getLayoutParams()).gravity);
        // 底部一条，大小是 UnionConfig 的 bannerSize 按设计分辨率宽缩放
        float scale = run.activity.getResources().getDisplayMetrics().widthPixels / 720f;
        assertEquals(640 * scale, layout.getChildAt(0).getLayoutParams().width, 1);
        assertEquals(100 * scale, layout.getChildAt(0).getLayoutParams().height, 1);
        assertEquals(1, shows());

        // Moves SdkRun's clock 20 seconds while the banner is visible.
        SdkRun.advance(20000);
        AdController.getInstance().hideBannerDelayed(1004);
        assertEquals(View.GONE, layout.getVisibility());
        // 20 seconds is under the 30-second limit, so the banner is only hidden and its view
        // stays.
        assertEquals(1, layout.getChildCount());

        // 再展示 20 秒，累计过了上限才销毁
        AdController.getInstance().showBannerDelayed(1004);
        assertEquals(View.VISIBLE, layout.getVisibility());
        // Showing again reports a second show.
        assertEquals(2, shows());
        SdkRun.advance(20000);
        AdController.getInstance().hideBannerDelayed(1004);
        // 40 seconds in total passes 30, so this hide removes the banner view.
        assertEquals(0, layout.getChildCount());
    }
}
