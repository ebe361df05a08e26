/*
 * Describes one ad source slot in a plan: identity, tier, limits and prices, plus runtime state
 * such as fail and show counts, last time and bidding result. The first two constructors create
 * default-strategy entries from a type alone or with a position. The other two copy the plan-level
 * fields of a base Platform and attach a position and prices, leaving runtime counters at zero.
 */
package com.mellador.unionsdk.model;

public class Platform {
    public long idx;
    public int hierarchy, type;
    public int limit; // 上限
    public int repellingTime; // 排斥时间
    public int impression_time_limit;
    public int countAdShowTime;
    public int failCount;
    public double originBiddingPrice;
    public String name;
    public String sort;
    public int sortInt;
    public int basePrice;//基准价
    public int biddingPrice;//出价
    public long lastTime;
    public int adShowCount;

    /**
     * 是否上次展示失败
     */
    public boolean lastShowFail = false;

    /**
     * 是否使用的默认策略
     */
    public boolean defaultStrategy = false;

    public String posId, posName;

    public  boolean biddingSuccess;
    public String mtgBiddingToken;

    /**
     * Marks the entry as default strategy; every other field keeps its Java default.
     */
    public Platform(int type) {
        this.type = type;
        defaultStrategy = true;
    }

    public Platform(int type, String posId, String posName) {
        this.type = type;
        this.posId = posId;
        this.posName = posName;
        defaultStrategy = true;
    }

    /**
     * Copies only identity, tier, sort and limit fields from basePlatform; counters, sortInt,
     * originBiddingPrice, failure flags and token start fresh, and defaultStrategy stays false.
     */
    public Platform(Platform basePlatform, String posId, String posName, int basePrice, int biddingPrice) {
        this.posId = posId;
        this.posName = posName;
        this.basePrice = basePrice;
        this.biddingPrice = biddingPrice;

        this.hierarchy = basePlatform.hierarchy;
        this.idx = basePlatform.idx;
        this.type = basePlatform.type;
        this.name = basePlatform.name;
        this.sort = basePlatform.sort;
        this.limit = basePlatform.limit;
        this.repellingTime = basePlatform.repellingTime;
        this.impression_time_limit = basePlatform.impression_time_limit;
    }

    /**
     * Same as the copy constructor above but also sets sortInt, while the sort string is still
     * copied from the base.
     */
    public Platform(Platform basePlatform, String posId, String posName, int sortInt, int basePrice, int biddingPrice) {
        this.posId = posId;
        this.posName = posName;
        this.sortInt = sortInt;
        this.basePrice = basePrice;
        this.biddingPrice = biddingPrice;

        this.hierarchy = basePlatform.hierarchy;
        this.idx = basePlatform.idx;
        this.type = basePlatform.type;
        this.name = basePlatform.name;
        this.sort = basePlatform.sort;
        this.limit = basePlatform.limit;
        this.repellingTime = basePlatform.repellingTime;
        this.impression_time_limit = basePlatform.impression_time_limit;
    }
}
