// 替身：广点通（GDT）模板广告的尺寸（dp），FULL_WIDTH 占满宽，AUTO_HEIGHT 随内容
package com.qq.e.ads.nativ;

import android.view.ViewGroup;

public class ADSize {
    public static final int FULL_WIDTH = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int AUTO_HEIGHT = ViewGroup.LayoutParams.WRAP_CONTENT;

    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
