// 替身：Mintegral 竞价；prices 供测试给广告位定出价或让竞价失败
package com.mbridge.msdk.mbbid.out;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BidManager {
    /** 广告位（unit）id -> 出价（测试设置）；没有的按 DEFAULT_PRICE 出价 */
    public static final Map<String, Double> prices = new ConcurrentHashMap<>();
    /** 放进 prices 的这个价（任何负价）让该广告位竞价失败 */
    public static final double FAIL = -1;

    private static final double DEFAULT_PRICE = 1.0;
    private static final AtomicInteger TOKENS = new AtomicInteger();

    private final String unitId;
    private BidListennning listener;

    public BidManager(CommonBidRequestParams params) {
        this.unitId = params.unitId;
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    /** 在主线程回 onSuccessed（出价与一个新 token）；价为负回 onFailed */
    public void bid() {
        // Here the price comes from prices or 1.0, and the token is the unit id plus a counter.
        // The real bid asks Mintegral's server instead.
        new Handler(Looper.getMainLooper()).post(() -> {
            double price = prices.getOrDefault(unitId, DEFAULT_PRICE);
            if (price < 0) {
                listener.onFailed("bid failed: " + unitId);
                return;
            }
            listener.onSuccessed(new BidResponsed(String.valueOf(price), unitId + "#" + TOKENS.incrementAndGet()));
        });
    }
}
