/*
 * Image view that cuts its top two corners into rounded shapes. On each draw it renders itself
 * into an offscreen bitmap, erases the corner areas with a DST_OUT paint, and then copies the
 * bitmap to the real canvas. The corner sizes come from XML attributes, or from 9 dp defaults when
 * the view is created in code.
 */
package com.mellador.common.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆角 imageview
 */

public class RoundAngleImageView extends AppCompatImageView {
    /**
     * When attrs are given but an attribute is unset, 9 is used as raw pixels without density
     * scaling.
     */
    private int roundWidth = 9;
    private int roundHeight = 9;
    private Paint maskPaint;
    private Paint drawPaint;

    public RoundAngleImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes =
                context.obtainStyledAttributes(attrs, com.mellador.common.R.styleable.RoundAngleImageView);
            roundWidth = attributes.getDimensionPixelSize(com.mellador.common.R.styleable.RoundAngleImageView_roundWidth, roundWidth);
            roundHeight = attributes.getDimensionPixelSize(com.mellador.common.R.styleable.RoundAngleImageView_roundHeight, roundHeight);
            attributes.recycle();
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float density = dm.density;
            // Example: at density 2.75, (int)(9 * 2.75) gives 24 px.
            roundWidth = (int) (roundWidth * density);
            roundHeight = (int) (roundHeight * density);
        }

        maskPaint = new Paint();
        maskPaint.setColor(0xFFFFFFFF);
        maskPaint.setAntiAlias(true);
        // DST_OUT clears the destination pixels wherever the path is filled, leaving them
        // transparent; only the paint's alpha matters, not its color.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));  // 设置绘制时使用的 Xfermode 模式

        drawPaint = new Paint();
        // A plain paint that copies the finished bitmap onto the view's canvas.
        drawPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        //还没有宽高时建不了离屏 bitmap
        if (getWidth() <= 0 || getHeight() <= 0) {
            super.draw(canvas);
            return;
        }
        // A new full-size ARGB bitmap is created on every draw so the cut corners can be
        // transparent; it is recycled once it has been copied.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        // The view's normal content is drawn first, so the corner masks erase parts of that
        // content.
        super.draw(bitmapCanvas);
        drawTopLeftCorner(bitmapCanvas);
        drawBottomLeftCorner(bitmapCanvas);
        drawTopRightCorner(bitmapCanvas);
        drawBottomRightCorner(bitmapCanvas);
        canvas.drawBitmap(bitmap, 0, 0, drawPaint);
        bitmap.recycle();
    }

    /**
     * The path runs from (0, roundHeight) up to the origin and across to (roundWidth, 0). It then
     * follows the oval from -90° sweeping back 90° to 180°, which ends at the start point. Filled,
     * it covers only the area outside the rounded corner.
     */
    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();  // 路径类,用于封装一些复合(曲线和直线等)路径几何形图.
        path.moveTo(0, roundHeight);
        path.lineTo(0, 0);
        path.lineTo(roundWidth, 0);
        path.arcTo(new RectF(0, 0, roundWidth * 2, roundHeight * 2), -90, -90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }


    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() , roundHeight);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - roundWidth, 0);
        // The oval spans the rightmost 2 * roundWidth columns; the arc sweeps clockwise from its
        // top to its right point. Example: with width 200 and roundWidth 24, the oval covers x
        // from 152 to 200 and the arc starts at (176, 0).
        path.arcTo(new RectF(getWidth() - roundWidth * 2, 0, getWidth(), roundHeight * 2), -90, 90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }

    private void drawBottomLeftCorner(Canvas canvas) {//暂时只做上两个圆角
    }

    private void drawBottomRightCorner(Canvas canvas) {
    }

}
