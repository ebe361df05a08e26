/*
 * Stores Event objects as Gson JSON in the event_str column of table T_Event and deletes rows by
 * _id, using connections from EventDatabaseHelper. Each operation opens a writable database and
 * closes it again, passing a method name from the current stack as a tag to both calls. Single
 * inserts and deletes skip the close while a transaction is open on the connection, whereas batch
 * writes run inside their own transaction, so either all rows are stored or none are.
 */
package com.mellador.stat.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mellador.stat.model.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通事件SQLite写入操作
 */
public class EventWriter {

    private EventDatabaseHelper helper = null;
    /**
     * Created on the first getInstance call; later calls return it and ignore the context they
     * pass.
     */
    private static EventWriter instance;
    private Context context;


    public EventWriter(Context context) {
        helper = EventDatabaseHelper.getInstance(context);
        this.context = context;
    }

    /**
     * 单例实例化
     *
     * @param context 上下文
     * @return EventWriter
     */
    public static EventWriter getInstance(Context context) {
        if (instance == null) {
            instance = new EventWriter(context);
        }
        return instance;
    }

    /**
     * 事件写入操作
     *
     * @param obj 事件类型对象
     * @return boolean
     */
    public boolean write(Object obj) {
        if (obj instanceof Event) {
            Event e = (Event) obj;
            return writeEvent(e);
        } else {
            System.out.println("Unknown object!");
            return false;
        }
    }

    // 写单条普通事件数据
    private boolean writeEvent(Event _event) {
        ContentValues cv = new ContentValues();
        Gson gson = new Gson();
        cv.put("event_str", gson.toJson(_event));

        // The same stack-frame expression is used for the open and the close, so both receive the
        // same method name.
        SQLiteDatabase db = helper.openWritable(Thread.currentThread().getStackTrace()[2]
                .getMethodName());
        // insert returns the new row id, or -1 on failure, which is the only case mapped to false.
        long effect = db.insert("T_Event", null, cv);

        boolean isSuccess = false;
        if (effect != -1) {
            isSuccess = true;
        }
        // Closing is skipped while a transaction is open on this connection, so an enclosing
        // transaction is not cut off.
        if (!db.inTransaction()) {
            // 不在事务中时关闭数据库
            helper.closeDatabase(db, Thread.currentThread().getStackTrace()[2]
                    .getMethodName());
        }
        return isSuccess;
    }

    /**
     * 批量写入(传递列表参数)
     *
     * @param arrList 参数列表(EventList)
     * @return boolean
     */
    public boolean write(ArrayList<?> arrList) {
        if (arrList.isEmpty()) {
            // 没有任何数据
            System.out.println("no datas");
            return false;
        } else if (arrList.get(0) instanceof Event) {
            return writeAll(arrList);
        } else {
            // 数据类型未知
            System.out.println("Unknown object!");
            return false;
        }
    }

    // 批量写入普通事件
    private boolean writeAll(ArrayList<?> arrList) {
        SQLiteDatabase db = helper.openWritable(Thread.currentThread().getStackTrace()[2]
                .getMethodName());

        db.beginTransaction();
        try {
            Gson gson = new Gson();
            String sql = "insert into T_Event (event_str) values (?)";
            SQLiteStatement stmt = db.compileStatement(sql);
            for (int i = 0; i < arrList.size(); i++) {
                stmt.bindString(1, gson.toJson((Event) arrList.get(i)));
                stmt.execute();
                // Clears the bound value so each row binds fresh.
                stmt.clearBindings();
            }
            stmt.close();
            // Without this mark, endTransaction rolls back every insert of the batch.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on success and failure alike, ending the transaction and closing the database
            // after the return value is fixed.
            db.endTransaction();
            helper.closeDatabase(db, Thread.currentThread().getStackTrace()[2]
                    .getMethodName());
        }
    }

    /**
     * 删除对象
     *
     * @param events 事件对象集合
     * @return boolean
     */
    public boolean delete(List<Event> events) {
        SQLiteDatabase database = helper.openWritable(Thread.currentThread().getStackTrace()[2]
                .getMethodName());

        List<String> ids = new ArrayList<>();
        for (Event event : events) {
            ids.add(event.id + "");
        }
        // Ids are inlined as numbers; ids 3 and 7 give the clause "_id IN (3,7)".
        int index = database.delete("T_Event", "_id IN (" + TextUtils.join(",", ids.toArray(new String[ids.size()])) + ")", null);

        if (!database.inTransaction()) {
            // 不在事务中时关闭数据库
            helper.closeDatabase(database, Thread.currentThread().getStackTrace()[2]
                    .getMethodName());
        }
        // True when at least one row was removed, even if some ids matched nothing.
        return index > 0;
    }

}
