/*
 * Drives the feed ad flow end to end under Robolectric for position 1005. Each test sets the ad
 * network classes' static fill, render and dislike switches, starts an SdkRun, and waits for a
 * feed to be cached. It then asks AdController to show or release the ad and checks the game's
 * recorded callbacks and the activity's content views. tearDown calls run.stop, which clears those
 * static switches again.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.mellador.unionsdk.ad.AdController;
import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.model.Platform;
import com.qq.e.comm.managers.GDTADManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private SdkRun run;

    @After
    public void tearDown() {
        // Resets the static noFill, renderFail and filterWords switches these tests set, and
        // releases the controller, so a later test does not inherit them.
        run.stop();
    }

    /**
     * Builds a fresh Platform on each call, with an empty third argument, and asks AdManager how
     * many cached ads that position holds under type 5, the type these tests use for feeds.
     */
    private static int csjFeeds() {
        return AdManager.getInstance().getFillCount(new Platform(2, "csj_feed", ""), 5);
    }

    @Test
    public void feedRendersAtXYAndIsDestroyedAfterItsTimeLimit() throws Exception {
        run = new SdkRun().start();
        // The show at 1005 needs a cached csj feed to render, so the test waits for one first.
        SdkRun.waitFor(() -> csjFeeds() > 0);

        // Shows 1005 at x=100, y=200; the asserts below expect the layout holding the ad to sit at
        // exactly those pixel coordinates.
        AdController.getInstance().setBannerSizeDelayed(1005, 100, 200);
        SdkRun.waitFor(() -> run.callbacks.contains("onFeedRenderSuccess"));
        ViewGroup layout = run.layoutWithAd();
        assertEquals(100f, layout.getX(), 0f);
        assertEquals(200f, layout.getY(), 0f);
        // 大小是 UnionConfig 的 feedConfig 按设计分辨率宽缩放
        int width = Math.round(600f * run.activity.getResources().getDisplayMetrics().widthPixels / 720);
        // Worked example: on a 1080 px wide screen the expected width is 600 * 1080 / 720 = 900,
        // and on a 720 px screen it is 600. The delta of 1 absorbs rounding.
        assertEquals(width, layout.getChildAt(0).getLayoutParams().width, 1);

        // Moves the clock 31 s, past the feed's time limit, so the release that follows removes
        // the ad layout entirely; compare the gdt test below, where an early release only hides
        // it.
        SdkRun.advance(31000);
        AdController.getInstance().releaseCsjAdDelayed(1005);
        assertNull(run.layoutWithAd());
    }

    @Test
    public void dislikedFeedIsRemovedAndCacheRefills() throws Exception {
        // Two reasons are offered, the second with two sub-options. The dialog list is expected to
        // hold 3 rows: the option-less word plus the second word's two sub-options, so index 2 is
        // the last sub-option.
        TTAdSdk.filterWords.add(new FilterWord("不感兴趣"));
        TTAdSdk.filterWords.add(new FilterWord("屏蔽", new FilterWord("内容低俗"), new FilterWord("重复出现")));
        run = new SdkRun().start();
        SdkRun.waitFor(() -> csjFeeds() > 0);
        AdController.getInstance().refreshBannerDelayed(1005);
        SdkRun.waitFor(() -> run.callbacks.contains("onFeedRenderSuccess"));

        // 点广告的关闭按钮，弹出不感兴趣，二级选项展开
        ((ViewGroup) run.layoutWithAd().getChildAt(0)).getChildAt(0).performClick();
        // The click above goes layout → ad view (child 0) → that view's first child, the close
        // button, which opens this dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView words = dialog.findViewById(R.id.lv_dislike_custom);
        assertEquals(3, words.getAdapter().getCount());
        assertEquals("重复出现", ((FilterWord) words.getAdapter().getItem(2)).getName());

        // Picking row 1 must close the dialog, empty the layout and drop the cache to 0 at once;
        // the refill then has to bring it back to exactly 1.
        words.performItemClick(null, 1, 1);
        assertFalse(dialog.isShowing());
        assertNull(run.layoutWithAd());
        assertEquals(0, csjFeeds());
        SdkRun.waitFor(() -> csjFeeds() == 1);
    }

    @Test
    public void gdtFeedRendersAtBottomWhenCsjHasNoFillAndIsHiddenEarly() throws Exception {
        // With csj never filling, only gdt can supply the feed.
        TTAdSdk.noFill.add("csj_feed");
        run = new SdkRun().start();
        SdkRun.waitFor(() -> AdManager.getInstance().getFillCount(new Platform(1, "gdt_feed", ""), 5) > 0);

        AdController.getInstance().refreshBannerDelayed(1005);
        SdkRun.waitFor(() -> run.callbacks.contains("onFeedRenderSuccess"));
        ViewGroup layout = run.layoutWithAd();
        // refreshBannerDelayed passes no coordinates, and the gdt feed is expected bottom-centered
        // in its FrameLayout.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) layout.getLayoutParams()).gravity);

        // Releasing before any time limit: the layout is expected only to turn GONE while it still
        // holds its one ad view, unlike the timed-out csj case above.
        AdController.getInstance().releaseCsjAdDelayed(1005);
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(1, layout.getChildCount());
    }

    @Test
    public void gdtFeedThatFailedToRenderIsReplacedOnTheNextRequest() throws Exception {
        // csj has no fill and every gdt feed render fails, so the first show can only end in
        // onFeedRenderFail.
        TTAdSdk.noFill.add("csj_feed");
        GDTADManager.renderFail.add("gdt_feed");
        run = new SdkRun().start();
        Platform gdt = new Platform(1, "gdt_feed", "");
        SdkRun.waitFor(() -> AdManager.getInstance().getFillCount(gdt, 5) > 0);
        AdController.getInstance().refreshBannerDelayed(1005);
        SdkRun.waitFor(() -> run.callbacks.contains("onFeedRenderFail"));
        // 请求到点结束，瀑布流补回一条
        SdkRun.advance(4000);
        // The 4 s advance lets the request's end run; a fresh gdt entry must be cached before the
        // next show.
        SdkRun.waitFor(() -> AdManager.getInstance().getFillCount(gdt, 5) > 0);

        // 再请求：渲染失败的那条不再算作展示，换一条渲染
        GDTADManager.renderFail.clear();
        // Renders succeed again from here on, so the next show must use a newly cached entry.
        AdController.getInstance().refreshBannerDelayed(1005);
        SdkRun.waitFor(() -> run.callbacks.contains("onFeedRenderSuccess"));
        // Exactly one ad view is expected: the one that failed to render must not remain beside
        // the new one.
        assertEquals(1, run.layoutWithAd().getChildCount());
    }
}
