/*
 * Opens and closes the event SQLite database and keeps writers to one at a time: openWritable
 * takes a reentrant lock before opening, and closeDatabase closes the database and releases that
 * lock. Every writable open must therefore be paired with closeDatabase, as createTable does.
 * openReadable takes no lock. onCreate and onUpgrade do nothing, so tables exist only after
 * createTable runs.
 */
package com.mellador.stat.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.locks.ReentrantLock;

public class EventDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "wonder_stat.db";
    private static final int DB_VERSION = 1;

    private static EventDatabaseHelper instance = null;
    /**
     * Created lazily by the first openWritable call and null until then, which closeDatabase
     * checks before unlocking.
     */
    private ReentrantLock lock = null;

    protected EventDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    protected EventDatabaseHelper(Context context) {
        this(context, EventDatabaseHelper.DB_NAME, EventDatabaseHelper.DB_VERSION);
    }

    protected EventDatabaseHelper(Context context, int version) {
        this(context, EventDatabaseHelper.DB_NAME, version);
    }

    /**
     * Returns a new helper on every call, unlike getInstance, so each result has its own lock.
     */
    public static EventDatabaseHelper create(Context context) {
        return new EventDatabaseHelper(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 单例实例化
     *
     * @param context 上下文
     * @return EventDatabaseHelper 实例
     */
    public static synchronized EventDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EventDatabaseHelper(context);
        }
        return instance;
    }

    /**
     * 为读取打开数据库
     *
     * @param tag 方法名
     * @return 数据库实例
     */
    public SQLiteDatabase openReadable(String tag) {
        SQLiteDatabase db = null;
        try {
            // Any exception from opening is printed and swallowed, leaving null as the result.
            db = this.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    /**
     * 为写入打开数据库(加锁)
     *
     * @param tag 方法名
     * @return 数据库实例
     */
    public synchronized SQLiteDatabase openWritable(String tag) {
        if (lock == null) {
            lock = new ReentrantLock();
        }
        // The lock is still held on return and only closeDatabase releases it; because it is
        // reentrant, a thread that opens twice must close twice.
        lock.lock();
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    /**
     * 关闭数据库(解锁)
     *
     * @param db  数据库实例
     * @param tag 方法名
     */
    public void closeDatabase(SQLiteDatabase db, String tag) {
        // Closes the database before unlocking, so the next writer that gets the lock opens it
        // afresh.
        if (db.isOpen()) {
            db.close();
        }
        if (lock != null) {
            lock.unlock();
        }
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * 使用sql语句进行建表
     *
     * @param sql sql建表语句
     * @return boolean
     */
    public boolean createTable(String sql) {
        boolean is_create_success = false;    // 是否创建成功
        SQLiteDatabase database = null;        // 数据库对象

        // 加锁打开数据库后建表
        database = this.openWritable("createTableWithSQL");
        if (database != null) {
            database.execSQL(sql);
            // True only when a writable database was obtained and execSQL did not throw.
            is_create_success = true;
        }
        this.closeDatabase(database, "createTableWithSQL");

        return is_create_success;
    }

}
