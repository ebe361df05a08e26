/*
 * Checks that RoundAngleImageView clips only its top two corners, with the corner size taken from
 * XML attributes or from a default in code. The check uses the draw calls that the shadow canvas
 * records.
 */
package com.mellador.common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Robolectric 的 legacy 绘制不出像素（native 绘制在 Linux Arm 上没有），
 * 这里读画布记下的绘制过程：图片画进离屏 bitmap，再用两条路径挖掉上方两个角，路径的端点就是圆角的宽高。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class RoundAngleImageViewTest {

    /**
     * Lays out a 100x50 view holding a 100x50 image, draws it into a fresh bitmap and returns that
     * bitmap's recorded description, one line per draw call.
     */
    private static String drawn(RoundAngleImageView view) {
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        // The laid-out width of 100 is the x coordinate where the right-hand corner path starts.
        view.layout(0, 0, 100, 50);
        Bitmap out = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return shadowOf(out).getDescription();
    }

    @Test
    public void cutsTopCornersWithXmlOrDefaultSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 12px is kept as is, and 4dp becomes 8px at xhdpi (density 2). The left path runs from
        // (0,8) to (0,0) to (12,0), and the right path mirrors it, from x=100 to 100-12=88.
        RoundAngleImageView fromXml = new RoundAngleImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(com.mellador.common.R.attr.roundWidth, "12px")
                .addAttribute(com.mellador.common.R.attr.roundHeight, "4dp").build());
        // 外层 bitmap、离屏 bitmap、图片，然后只有左上、右上两个角
        assertEquals("Bitmap (100 x 50)\nBitmap (100 x 50)\nBitmap (100 x 50)\n"
                + "Path [Point(0.0,8.0,MOVE_TO), Point(0.0,0.0,LINE_TO), Point(12.0,0.0,LINE_TO)]\n"
                + "Path [Point(100.0,8.0,MOVE_TO), Point(100.0,0.0,LINE_TO), Point(88.0,0.0,LINE_TO)]",
                drawn(fromXml));

        // 代码创建时默认 9dp，xhdpi 下为 18px
        assertEquals("Bitmap (100 x 50)\nBitmap (100 x 50)\nBitmap (100 x 50)\n"
                + "Path [Point(0.0,18.0,MOVE_TO), Point(0.0,0.0,LINE_TO), Point(18.0,0.0,LINE_TO)]\n"
                + "Path [Point(100.0,18.0,MOVE_TO), Point(100.0,0.0,LINE_TO), Point(82.0,0.0,LINE_TO)]",
                drawn(new RoundAngleImageView(activity)));

        // 还没布局（宽高为 0）时绘制不崩溃
        new RoundAngleImageView(activity).draw(new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
    }
}
