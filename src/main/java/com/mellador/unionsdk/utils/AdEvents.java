/*
 * Collects string constants used as event names for ad requests, fills, impressions, clicks,
 * errors, bidding, caching and timing, passed as the action or category of a statistics event.
 * Most events come in a matching set repeated for each prefix union, tsa, mtg and ks: request,
 * fill, impression, click, frequent request, cache expired, reward done and error, plus one show
 * event each. Timing, banner, bidding and failure events carry no source prefix.
 */
package com.mellador.unionsdk.utils;

public class AdEvents {
    /**
     * Each value is the snake_case form of its field name; the value is what gets reported, so
     * renaming a field leaves reported data unchanged but editing a value does not.
     */
    public static final String adTime = "ad_time";
    public static final String adClickRequestTime = "ad_click_request_time";//广告请求消耗时间
    public static final String adShowTime = "ad_show_time";
    /**
     * Show events exist once per prefix: union, tsa, mtg and ks.
     */
    public static final String unionAdShow = "union_ad_show";
    public static final String tsaAdShow = "tsa_ad_show";
    public static final String mtgAdShow = "mtg_ad_show";
    public static final String ksAdShow = "ks_ad_show";
    public static final String adCacheNumber = "ad_cache_number";
    /**
     * Banner show and close carry no source prefix, unlike the show events above.
     */
    public static final String adBannerShow = "ad_banner_show";
    public static final String adBannerClose = "ad_banner_close";
    public static final String ksAdRequest = "ks_ad_request";
    public static final String ksAdFill = "ks_ad_fill";
    public static final String ksAdImpression = "ks_ad_impression";
    public static final String ksAdClick = "ks_ad_click";
    public static final String ksAdRequestFrequently = "ks_ad_request_frequently";//广告多次请求
    public static final String ksAdCacheExpired = "ks_ad_cache_expired";//广告有缓存但缓存过期
    public static final String ksAdRewardDone = "ks_ad_reward_done";
    public static final String ksAdError = "ks_ad_error";
    /**
     * Impression failure and general failure are also prefix-free.
     */
    public static final String adImpressionFail = "ad_impression_fail";
    public static final String adFail = "ad_fail";
    public static final String tsaAdExpose = "tsa_ad_expose";//tsa广告曝光
    public static final String adBiddingRequest = "ad_bidding_request";//竞价开始
    public static final String adBiddingTime = "ad_bidding_time";//竞价消耗时间
    public static final String adBiddingPrice = "ad_bidding_price";//预估价
    public static final String adImpressionPrice = "ad_impression_price";//竞价最终成交价
    /**
     * From here the eight-event set repeats for union, tsa and mtg in the same order as the ks set
     * above.
     */
    public static final String unionAdRequest = "union_ad_request";
    public static final String unionAdFill = "union_ad_fill";
    public static final String unionAdImpression = "union_ad_impression";
    public static final String unionAdClick = "union_ad_click";
    public static final String unionAdRequestFrequently = "union_ad_request_frequently";//广告多次请求
    public static final String unionAdCacheExpired = "union_ad_cache_expired";//广告有缓存但缓存过期
    public static final String unionAdRewardDone = "union_ad_reward_done";
    public static final String unionAdError = "union_ad_error";
    public static final String tsaAdRequest = "tsa_ad_request";
    public static final String tsaAdFill = "tsa_ad_fill";
    public static final String tsaAdImpression = "tsa_ad_impression";
    public static final String tsaAdClick = "tsa_ad_click";
    public static final String tsaAdRequestFrequently = "tsa_ad_request_frequently";//广告多次请求
    public static final String tsaAdCacheExpired = "tsa_ad_cache_expired";//广告有缓存但缓存过期
    public static final String tsaAdRewardDone = "tsa_ad_reward_done";
    public static final String tsaAdError = "tsa_ad_error";
    public static final String mtgAdRequest = "mtg_ad_request";
    public static final String mtgAdFill = "mtg_ad_fill";
    public static final String mtgAdImpression = "mtg_ad_impression";
    public static final String mtgAdClick = "mtg_ad_click";
    public static final String mtgAdRequestFrequently = "mtg_ad_request_frequently";//广告多次请求
    public static final String mtgAdCacheExpired = "mtg_ad_cache_expired";//广告有缓存但缓存过期
    public static final String mtgAdRewardDone = "mtg_ad_reward_done";
    public static final String mtgAdError = "mtg_ad_error";
    /**
     * Prefix-free, like the timing and bidding events.
     */
    public static final String adRequestAll = "ad_request_all";
    public static final String adCacheCheck = "ad_cache_check";//广告 检查缓存开始

}
