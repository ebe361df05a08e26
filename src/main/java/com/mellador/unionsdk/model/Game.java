/*
 * Holds one game's ad setup: app ids per source in PlatformConfig and a list of ad positions. Each
 * position carries its own ad ids with base and bidding prices, cache limits, and tiers of
 * top-level Platform entries.
 */
package com.mellador.unionsdk.model;

import java.util.List;

public class Game {

    public String appId;
    public int platform;
    public PlatformConfig platformConfig;
    public List<PosInfo> posInfo;
    public int multiPos;
    public int planId;
    public String name;
    public String comment;
    public int status;
    public int open;
    public String sdkVer;
    public long createTime;
    public long updateTime;

    /**
     * Within Game this inner PosInfo shadows the top-level model PosInfo, so posInfo holds these
     * objects.
     */
    public class PosInfo {
        public int planType;
        public String planStr;
        public int planId;
        /**
         * The outer list is one entry per tier and the inner list holds that tier's Platform
         * entries.
         */
        public List<List<Platform>> hierarchies;//层级--优先级
        public long id;//广告位id
        public String posName;
        public List<PosIdInfo> posIds;
        public int posType;
        public String posTypeStr;

        public int totalCacheCount;          //缓存上限
        public int nonPriceCacheCount;       //上限内无价策略缓存下限
        public int failCount = 0;

        public class PosIdInfo {
            public String posId;        //广告id
            public String posName;      //广告位名称
            public int basePrice;       //基准价
            public int biddingPrice;    //最高投放价
            public long idx;            //唯一id
        }
    }

    public class PlatformConfig {
        public String csjAppId;
        public String csjAppName;
        public String gdtAppId;
        public String ksAppId;
        public String ksAppName;
        public String mtgAppId;
        public String mtgAppKey;
    }
}
