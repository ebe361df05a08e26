/*
 * Stores key-value settings in one of two places: most keys go to the app's private
 * SharedPreferences, but while server auth is enabled six auth and play-time keys are kept instead
 * in a single Base64-encoded JSON record named ra.log, in a Downloads subfolder named after the
 * package. Each typed put/get method first asks isAuthKey which store applies. Auth writes go
 * through writeAuthField, which loads the whole record, changes one field and saves the whole
 * record back. Auth reads go through readAuthField, which loads the record and returns one field.
 * loadAuth and saveAuth each hold fileLock and reach the file through MediaStore Downloads under
 * scoped storage, or through a direct file path otherwise.
 */
package com.mellador.common.utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.mellador.common.AntiAddictionManager;
import com.mellador.common.bean.RealNameAuth;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 身份认证缓存
 */

public class AuthCache {
    /**
     * Each constant is used as a plain preference key; only the six keys listed in isAuthKey are
     * sent to ra.log, and only while server auth is on.
     */
    public static final String PRIVACY_KEY = "PRIVACY_KEY"; //隐私协议
    public static final String PLANS_CACHE = "PLANS_CACHE";
    public static final String CONFIG_CACHE = "CONFIG_CACHE"; //配置
    public static final String FIRST_PLAY = "FIRST_PLAY"; //初次进入游戏 提示
    public static final String COUNT_TIME_DAILY = "COUNT_TIME_DAILY"; //用户每日累计游戏时间
    public static final String COUNT_TIME_TOTAL = "COUNT_TIME_TOTAL"; //用户累计游戏时间
    public static final String REAL_NAME_AUTH = "REAL_NAME_AUTH"; // 上次实名结果
    public static final String USER_IDENTIFIED = "USER_IDENTIFIED"; // 上次实名认证用户身份证
    public static final String AUTH_USER_NAME = "AUTH_USER_NAME"; // 上次实名认证用户名称
    public static final String FIRST_ENTER_TIPS = "FIRST_ENTER_TIPS"; // 进入SDK的第一次提示框关闭通知
    public static final String WONDER_SDK_RECHARGE_MONTHLY = "WONDER_SDK_RECHARGE_MONTHLY";
    //sdk安装事件打点
    public static final String WONDER_SDK_INSTALL = "WONDER_SDK_INSTALL";
    public static final String WONDER_SDK_FIRST_ENTER_GAME = "WONDER_SDK_FIRST_ENTER_GAME";

    /**
     * Held by loadAuth and by saveAuth, so within this process a read of ra.log cannot overlap a
     * rewrite of it.
     */
    private static Object fileLock = new Object();

    /**
     * Uses one preferences file named after the package, in MODE_PRIVATE;
     * GameActivityBridge.getContext() must already return a context when any getter or setter
     * runs.
     */
    private static SharedPreferences getPrefs() {
        return GameActivityBridge.getContext().getSharedPreferences(
                GameActivityBridge.getContext().getPackageName(),
                Context.MODE_PRIVATE
        );
    }

    //判断是否是当前认证相关key
    private static boolean isAuthKey(String key) {
        //关闭实名认证不启用ra.log写入
        if (!AntiAddictionManager.getInstance().getServerAuthEnabled()) {
            // With server auth off, every key, auth-related or not, falls through to
            // SharedPreferences.
            return false;
        }
        // FIRST_ENTER_TIPS, PRIVACY_KEY and the other constants are not in this list, so they stay
        // in preferences.
        return key.equals(COUNT_TIME_DAILY) || key.equals(COUNT_TIME_TOTAL) || key.equals(REAL_NAME_AUTH) ||
                key.equals(USER_IDENTIFIED) || key.equals(AUTH_USER_NAME) || key.equals(WONDER_SDK_RECHARGE_MONTHLY);
    }

    //写入key-value到ra.log文件
    private static boolean writeAuthField(String key, Object value) {
        //关闭实名认证不启用ra.log写入
        if (!AntiAddictionManager.getInstance().getServerAuthEnabled()) {
            // The same two checks are repeated here, so a false return means the key belongs to
            // preferences and nothing was written.
            return false;
        }
        if (!(key.equals(COUNT_TIME_DAILY) || key.equals(COUNT_TIME_TOTAL) || key.equals(REAL_NAME_AUTH) ||
                key.equals(USER_IDENTIFIED) || key.equals(AUTH_USER_NAME) ||
                key.equals(WONDER_SDK_RECHARGE_MONTHLY))) {
            return false;
        }
        // If the load throws, auth stays null, the value is not stored and the method still
        // returns true.
        RealNameAuth auth = null;
        try {
            auth = loadAuth();
        } catch (Exception e) {

        }
        if (auth != null) {
            // The boxed value must match the field's type; for example COUNT_TIME_TOTAL is unboxed
            // as a long, so it needs the Long that putLong2 passes. A mismatch throws
            // ClassCastException, which reaches the caller because this switch is outside the try
            // blocks.
            switch (key) {
                case FIRST_ENTER_TIPS:
                    auth.firstEntryTips = (Boolean) value;
                    break;
                case COUNT_TIME_DAILY:
                    auth.countTimeDaily = (String) value;
                    break;
                case COUNT_TIME_TOTAL:
                    auth.countTimeTotal = (long) value;
                    break;
                case REAL_NAME_AUTH:
                    auth.realNameAuth = (boolean) value;
                    break;
                case USER_IDENTIFIED:
                    auth.userIdentified = (String) value;
                    break;
                case AUTH_USER_NAME:
                    auth.authUserName = (String) value;
                    break;
                case WONDER_SDK_RECHARGE_MONTHLY:
                    auth.monthRecharge = (String) value;
                    break;
            }
            // The whole record is written back, so the fields loaded above that were not changed
            // are kept.
            try {
                saveAuth(auth);
            } catch (Exception e) {

            }
        }
        return true;
    }


    //以Base64编码的json写入 /sdcard/Download/包名/ra.log
    private static void saveAuth(RealNameAuth auth) {
        synchronized (fileLock) {
            // NO_WRAP produces one line of Base64 with no line breaks, so the file holds a single
            // line.
            String json = Base64.encodeToString(new Gson().toJson(auth).getBytes(), Base64.NO_WRAP);
            // On Android 10 and later, unless the app still has legacy external storage, the
            // Downloads folder is reached through the MediaStore Downloads collection rather than
            // through a file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
                //查找下载目录中已存在的 ra.log
                String name = "ra.log";
                // The query asks for an exact display-name match; if several rows match, the loop
                // keeps the last one it sees.
                Cursor cursor = GameActivityBridge.getContext().getContentResolver().query(
                        MediaStore.Downloads.EXTERNAL_CONTENT_URI, null,
                        MediaStore.Downloads.DISPLAY_NAME + " =" + " '" + name + "'", null, null);
                Uri uri = null;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        @SuppressLint("Range") String fileName = cursor.getString(
                                cursor.getColumnIndexOrThrow(MediaStore.Downloads.DISPLAY_NAME));
                        if (fileName.equals(name)) {
                            @SuppressLint("Range") long id = cursor.getLong(
                                    cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID));
                            uri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id);
                        }
                    }
                    cursor.close();
                }
                //当该类型文件不存在时
                if (uri == null) {
                    // RELATIVE_PATH places the new entry in Download/<package>/, the same folder
                    // the legacy branch below writes to.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Downloads.DISPLAY_NAME, name);
                    values.put(
                            MediaStore.Downloads.RELATIVE_PATH,
                            Environment.DIRECTORY_DOWNLOADS
                                    + File.separator
                                    + GameActivityBridge.getContext().getPackageName()
                                    + File.separator
                    );
                    //insert
                    uri = GameActivityBridge.getContext().getContentResolver().insert(
                            MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                }
                OutputStream stream = null;
                try {
                    //write，"wt" 先清空旧内容
                    stream = GameActivityBridge.getContext().getContentResolver().openOutputStream(uri, "wt");
                    // getBytes uses the platform charset, but Base64 output is plain ASCII, so the
                    // bytes written are the same under any common charset.
                    byte[] by = json.getBytes();
                    stream.write(by, 0, by.length);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (stream != null) stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Returning here skips the direct-file path below.
                return;
            }
            // Legacy path: the folder is created if missing, and FileOutputStream replaces any
            // earlier content of ra.log.
            String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath() + File.separator + GameActivityBridge.getContext().getPackageName() + File.separator;
            File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            String filePath = dirPath + "ra.log";
            File file = new File(filePath);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                byte[] by = json.getBytes();
                fos.write(by, 0, by.length);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //读取/sdcard/Download/包名/ra.log,有可能为空
    private static RealNameAuth loadAuth() {
        synchronized (fileLock) {
            String result = "";
            String name = "ra.log";
            // Uses the same branch test as saveAuth, so reads and writes address the same file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
                // LIKE 'ra.log%' also matches names such as "ra.log (1)". Every match is read in
                // turn, and result keeps the text of the last one read without error.
                Cursor cursor = GameActivityBridge.getContext().getContentResolver().query(
                        MediaStore.Downloads.EXTERNAL_CONTENT_URI, null,
                        MediaStore.Downloads.DISPLAY_NAME + " like 'ra.log%'", null, null);
                Uri uri = null;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        @SuppressLint("Range") String fileName = cursor.getString(
                                cursor.getColumnIndexOrThrow(MediaStore.Downloads.DISPLAY_NAME));
                        if (fileName.startsWith(name)) {
                            @SuppressLint("Range") long id = cursor.getLong(
                                    cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID));
                            uri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id);
                            InputStream in = null;
                            try {
                                //read
                                in = GameActivityBridge.getContext().getContentResolver().openInputStream(uri);
                                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                                StringBuilder builder = new StringBuilder();
                                String line;
                                // Lines are rejoined with '\n', so the single line written by
                                // saveAuth comes back with one trailing newline before it is
                                // decoded.
                                while ((line = reader.readLine()) != null) {
                                    builder.append(line);
                                    builder.append('\n');
                                }
                                result = builder.toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (in != null) in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    cursor.close();
                }
            } else {
                // If ra.log does not exist here, result stays empty and an empty record is
                // returned below.
                String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        .getAbsolutePath() + File.separator + GameActivityBridge.getContext().getPackageName() + File.separator;
                File dirFile = new File(dirPath);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                String filePath = dirPath + "ra.log";
                File file = new File(filePath);
                FileInputStream fis = null;
                if (file.exists()) {
                    try {
                        fis = new FileInputStream(file);
                        //read
                        BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                        StringBuilder builder = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                            builder.append('\n');
                        }
                        result = builder.toString();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fis != null) fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // No file, an unreadable file or empty text gives a fresh RealNameAuth, so
            // readAuthField receives a record and not null.
            if (!TextUtils.isEmpty(result)) {
                String auth;
                try {
                    // Text that is not valid Base64 makes decode throw IllegalArgumentException,
                    // which is handled by the catch below.
                    auth = new String(Base64.decode(result, Base64.NO_WRAP));
                } catch (IllegalArgumentException e) {
                    //内容不是有效的 Base64 时按空记录处理
                    return new RealNameAuth();
                }
                if (!TextUtils.isEmpty(auth)) {
                    Gson gson = new Gson();
                    try {
                        // A JSON parse failure gives an empty record; only a Throwable that is not
                        // an Exception leads to a null return.
                        return gson.fromJson(auth, RealNameAuth.class);
                    } catch (Exception e) {
                        return new RealNameAuth();
                    } catch (Throwable e) {
                        return null;
                    }
                }
            }
            return new RealNameAuth();
        }
    }

    //读取ra.log文件指定字段,有可能为空
    private static Object readAuthField(String key, Object defaultValue) {
        // For the listed keys, the record's field replaces the caller's default even when the
        // record was just created empty. The default is returned only for keys outside the switch.
        // The getter that called this casts the result, so the field type decides which getter
        // works.
        RealNameAuth auth = loadAuth();
        switch (key) {
            case FIRST_ENTER_TIPS:
                defaultValue = auth.firstEntryTips;
                break;
            case COUNT_TIME_DAILY:
                defaultValue = auth.countTimeDaily;
                break;
            case COUNT_TIME_TOTAL:
                defaultValue = auth.countTimeTotal;
                break;
            case REAL_NAME_AUTH:
                defaultValue = auth.realNameAuth;
                break;
            case USER_IDENTIFIED:
                defaultValue = auth.userIdentified;
                break;
            case AUTH_USER_NAME:
                defaultValue = auth.authUserName;
                break;
            case WONDER_SDK_RECHARGE_MONTHLY:
                defaultValue = auth.monthRecharge;
                break;
        }
        return defaultValue;
    }

    /**
     * An auth key skips preferences entirely; any other key is committed to preferences
     * synchronously with commit().
     */
    public static void putLong2(String key, long value) {
        if (isAuthKey(key)) {
            writeAuthField(key, value);
            return;
        }
        getPrefs().edit().putLong(key, value).commit();
    }

    public static void putString2(String key, String value) {
        if (isAuthKey(key)) {
            writeAuthField(key, value);
            return;
        }
        getPrefs().edit().putString(key, value).commit();
    }

    public static void putFloat2(String key, float value) {
        if (isAuthKey(key)) {
            writeAuthField(key, value);
            return;
        }
        getPrefs().edit().putFloat(key, value).commit();
    }

    public static void putInt2(String key, int value) {
        if (isAuthKey(key)) {
            writeAuthField(key, value);
            return;
        }
        getPrefs().edit().putInt(key, value).commit();
    }

    public static void putBoolean2(String key, boolean value) {
        if (isAuthKey(key)) {
            writeAuthField(key, value);
            return;
        }
        getPrefs().edit().putBoolean(key, value).commit();
    }

    /**
     * For an auth key the caller's default is not used; the ra.log field is returned as it is,
     * including null when the field holds null.
     */
    public static String getString2(String key, String defaultValue) {
        if (isAuthKey(key)) {
            return (String) readAuthField(key, defaultValue);
        }
        return getPrefs().getString(key, defaultValue);
    }

    /**
     * Among the auth keys, only REAL_NAME_AUTH is read as a boolean to match this cast.
     */
    public static boolean getBoolean2(String key, boolean defaultValue) {
        if (isAuthKey(key)) {
            return (boolean) readAuthField(key, defaultValue);
        }
        return getPrefs().getBoolean(key, defaultValue);
    }

    /**
     * Among the auth keys, only COUNT_TIME_TOTAL is read as a long to match this cast.
     */
    public static long getLong2(String key, long defaultValue) {
        if (isAuthKey(key)) {
            return (long) readAuthField(key, defaultValue);
        }
        return getPrefs().getLong(key, defaultValue);
    }

    public static float getFloat2(String key, float defaultValue) {
        if (isAuthKey(key)) {
            return (float) readAuthField(key, defaultValue);
        }
        return getPrefs().getFloat(key, defaultValue);
    }

    public static int getInt2(String key, int defaultValue) {
        if (isAuthKey(key)) {
            return (int) readAuthField(key, defaultValue);
        }
        return getPrefs().getInt(key, defaultValue);
    }
}
