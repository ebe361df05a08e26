/*
 * Holds startup settings: integer flags, app ids, feed and banner sizing, and four Platform blocks
 * named csj, gdt, ks and mtg, each listing positions per ad format.
 */
package com.mellador.unionsdk.model;

import java.util.List;

public class Config {
    public int autoRequestPermission;
    public int autoPrivacy;
    public int privacyShowContract;
    public String gameEntry;
    public String unionSdkAppId;
    public CustomSize feedConfig;
    public CustomSize bannerSize;
    public Platform csj;
    public Platform gdt;
    public Platform ks;
    public Platform mtg;
    public String UMChannel;
    public String UMKey;
    public int debug;
    public int logEnable;

    /**
     * This inner Platform is separate from the top-level model Platform, and its lists hold the
     * top-level model PosInfo.
     */
    public class Platform {
        public String appId;
        public String appKey;
        public String appName;
        public List<PosInfo> rewardVideo;
        public List<PosInfo> interstitial;
        public List<PosInfo> feed;
        public List<PosInfo> splash;
        public List<PosInfo> banner;
    }

    public class CustomSize {
        /**
         * Defaults to 1, the same default the top-level PosInfo sets.
         */
        public int mode = 1;
        public int width;
        public int height;
        public int designResolutionWidth;
        public int designResolutionHeight;
    }
}
