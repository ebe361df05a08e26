/*
 * Mutable real-name authentication state record: strings start empty, the total counter at zero,
 * and firstEntryTips true.
 */
package com.mellador.common.bean;

public class RealNameAuth {
    public String countTimeDaily = "";
    public long countTimeTotal = 0;
    public boolean realNameAuth = false;
    public String userIdentified = "";
    public String authUserName = "";
    public boolean firstEntryTips = true;
    public String monthRecharge = "";
}
