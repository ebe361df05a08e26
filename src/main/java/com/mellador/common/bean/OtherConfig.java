/*
 * Configuration holder: two link strings and two int switches have preset defaults; statInterval
 * defaults to 0.
 */
package com.mellador.common.bean;

/**
 * 其他配置(隐私协议链接等)
 */
public class OtherConfig {
    public String privacyLink = "http://www.policy-site.example/#/privacy_nt";
    public String termsLink = "http://www.policy-site.example/#/terms_nt";
    public int privacyOpen = 0;
    public int realNameAuthOpen = 0;
    public int statInterval;
}
