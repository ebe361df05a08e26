package com.mellador.stat.model;

/**
 * 统计事件
 */
public class Event {
    public int id;// 数据库中的 _id
    public String act;// 事件类型
    public String wds;// 事件描述
    /**
     * Seconds, not milliseconds; divide epoch millis by 1000 before storing.
     */
    public long t;// 时间(秒)
    public String ad_t;
    public String tab1;
    public String tab2;
    public String tab3;
}
