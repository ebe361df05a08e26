/*
 * Holds an ad plan: its Platform entries as a flat list and grouped into tiers, plus status and
 * timestamps.
 */
package com.mellador.unionsdk.model;

import java.util.List;

public class Plan {

    public int id;
    public List<List<Platform>> hierarchies;
    public List<Platform> platforms;
    public int multiHierarchy;
    public String name;
    public String comment;
    public int status;
    public int planType;
    public long createTime;
    public long updateTime;
}
