/*
 * Single entry point to event storage, holding the shared database helper, a reader and a writer
 * in static fields. Call init once to create T_Event before reading or writing; writes go to the
 * writer.
 */
package com.mellador.stat.storage;

import android.content.Context;

import com.mellador.stat.model.Event;

import java.util.ArrayList;

public class EventStorage {

    private static EventStorage instance;
    private static EventDatabaseHelper helper;
    private static Context context;
    private static EventReader reader;
    private static EventWriter writer;

    public synchronized static EventStorage getInstance(Context context) {
        EventStorage.context = context;
        // Runs on every call, so the reader returned by getReader is the one built from the latest
        // context.
        reader = EventReader.getInstance(EventStorage.context);
        if (instance == null) {
            instance = new EventStorage();
            helper = EventDatabaseHelper.getInstance(EventStorage.context);
            writer = EventWriter.getInstance(EventStorage.context);
        }
        return instance;
    }

    /**
     * 获取事件读取器
     *
     * @return EventReader
     */
    public EventReader getReader() {
        return reader;
    }

    /**
     * 获取事件写入器
     *
     * @return EventWriter
     */
    public EventWriter getWriter() {
        return writer;
    }

    public void close() {
        helper.close();
    }

    /**
     * 初始化
     */
    public void init() {
        createTables();
    }

    private void createTables() {
        // 建表
        String event_sql = "create table if not exists T_Event(_id integer primary key autoincrement,event_str text)";
        // The columns _id and event_str are what EventReader reads as columns 0 and 1; false here
        // means no writable database could be opened.
        boolean is_success = helper.createTable(event_sql);
        if (!is_success)
            System.out.println("create table T_Event failure!");

    }

    /**
     * 事件写入操作
     */
    public boolean write(ArrayList<?> _EventList) {
        return writer.write(_EventList);
    }

    /**
     * 事件写入操作
     */
    public boolean write(Event _event) {
        return writer.write(_event);
    }
}
