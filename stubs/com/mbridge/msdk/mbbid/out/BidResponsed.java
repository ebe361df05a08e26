// 替身：Mintegral 竞价的结果，出价与加载用的 token
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

public class BidResponsed {
    private final String price;
    private final String bidToken;

    BidResponsed(String price, String bidToken) {
        this.price = price;
        this.bidToken = bidToken;
    }

    public String getPrice() {
        return price;
    }

    public String getBidToken() {
        return bidToken;
    }

    /** 替身没有竞价服务器，胜出通知无处可发 */
    public void sendWinNotice(Context context) {
    }
}
