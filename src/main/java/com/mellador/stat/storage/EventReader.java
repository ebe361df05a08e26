/*
 * Reads every stored event back from T_Event, turning each row's JSON text into an Event and
 * giving it the row's id. Each reader opens its own helper, never the shared one.
 */
package com.mellador.stat.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.mellador.stat.model.Event;

import java.util.ArrayList;

/**
 * 普通事件SQLite读取操作
 */
public class EventReader {

    private EventDatabaseHelper helper = null;
    private static EventReader instance;

    private static boolean ready;


    protected EventReader(Context context) {
        // A fresh helper that only ever opens for reading, so its lock stays null and
        // closeDatabase only closes the database.
        helper = EventDatabaseHelper.create(context);
    }

    /**
     * 创建实例(每次调用都会新建)
     *
     * @param context 上下文
     * @return EventReader
     */
    public synchronized static EventReader getInstance(Context context) {
        instance = new EventReader(context);
        return instance;
    }

    public ArrayList<Event> readEvents() {
        SQLiteDatabase db = helper.openReadable(Thread.currentThread().getStackTrace()[2].getMethodName());
        Cursor cursor = db.rawQuery("select * from T_Event", null);
        ArrayList<Event> events = new ArrayList<Event>();
        Gson gson = new Gson();
        while (cursor.moveToNext()) {
            Event e = null;
            try {
                int id = cursor.getInt(0);
                e = gson.fromJson(cursor.getString(1), Event.class);
                // If the text is null, fromJson yields null and this line throws, so the row is
                // skipped, as unparsable JSON is, rather than failing the read.
                e.id = id;
            } catch (Exception ex) {
                // 跳过无法解析的记录
            } finally {
                if (e != null)
                    events.add(e);
            }
        }
        cursor.close();
        helper.closeDatabase(db, Thread.currentThread().getStackTrace()[2].getMethodName());
        return events;
    }

}
