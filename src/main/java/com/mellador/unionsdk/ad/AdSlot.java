/*
 * Mutable holder for one ad placement: its id, name, bidding flag, load and failure counters, and
 * one field per ad format. It has no logic, so callers fill, read and clear the public fields
 * directly.
 */
package com.mellador.unionsdk.ad;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;

public class AdSlot {
    public TTRewardVideoAd rewardAd;
    public TTSplashAd splashAd;
    public TTFullScreenVideoAd fullScreenAd;
    public TTNativeExpressAd expressAd;
    /**
     * A second express-ad reference kept next to expressAd; nothing in this class fills or swaps
     * them.
     */
    public TTNativeExpressAd expressAdBackup;

    public String posId;
    public String posName;
    public int loadCount;
    public int failCount;//加载失败次数
    public boolean bidding;//竞价状态

    public AdSlot(boolean bidding ,String posId, String posName) {
        this.bidding = bidding;
        this.posId = posId;
        this.posName = posName;
    }

    /**
     * The bidding flag keeps Java's default of false here.
     */
    public AdSlot(String posId, String posName) {
        this.posId = posId;
        this.posName = posName;
    }
}
