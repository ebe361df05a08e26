// 替身：Mintegral 横幅广告的尺寸；替身的横幅由所在布局定大小，尺寸只收下
package com.mbridge.msdk.out;

public class BannerSize {
    public BannerSize(int type, int width, int height) {
    }
}
