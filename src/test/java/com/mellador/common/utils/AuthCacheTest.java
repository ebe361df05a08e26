/*
 * Runs under Robolectric to check where AuthCache reads and writes each key, in three storage
 * modes one after another. With realNameAuthOpen 0 every key goes to the package-named
 * SharedPreferences. With 1 and legacy external storage the auth fields go to
 * Download/<package>/ra.log as Base64 JSON, while PRIVACY_KEY stays in preferences. With scoped
 * storage the record goes through the fake MediaStore provider Downloads, which keeps every row,
 * cursor and file descriptor so the test can check them afterwards. The steps share state in the
 * AntiAddictionManager singleton and ShadowEnvironment, so their order matters.
 */
package com.mellador.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;

import com.mellador.common.AntiAddictionManager;
import com.mellador.common.bean.OtherConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthCacheTest {

    /** 测试里注册的下载目录 MediaStore，文件放在应用目录下 */
    public static class Downloads extends ContentProvider {
        /**
         * A row's list index is its id: insert returns size-1, so the first row gets id 0 and is
         * backed by file download-0.
         */
        final List<ContentValues> rows = new ArrayList<>();
        final List<Cursor> cursors = new ArrayList<>();
        final List<ParcelFileDescriptor> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Selection and arguments are ignored; every row is returned, with its index as the
            // id.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Downloads._ID, MediaStore.Downloads.DISPLAY_NAME});
            for (int i = 0; i < rows.size(); i++) {
                cursor.addRow(new Object[]{i, rows.get(i).getAsString(MediaStore.Downloads.DISPLAY_NAME)});
            }
            // Every cursor handed out is kept so the test can assert it was closed.
            cursors.add(cursor);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size() - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // 和系统的下载目录一样，"w" 不截断旧内容
            int flags = ParcelFileDescriptor.parseMode(mode);
            // On recent Android "w" parses to write, create and truncate; removing MODE_TRUNCATE
            // means writing a shorter record over a longer one leaves the old tail unless
            // AuthCache truncates itself.
            ParcelFileDescriptor file = ParcelFileDescriptor.open(file(ContentUris.parseId(uri)),
                    "w".equals(mode) ? flags & ~ParcelFileDescriptor.MODE_TRUNCATE : flags);
            files.add(file);
            return file;
        }

        /**
         * Backed by the app's internal files directory, keyed by row id.
         */
        File file(long id) {
            return new File(getContext().getFilesDir(), "download-" + id);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String decoded(File file) throws Exception {
        // Reverses the on-disk format: Base64 without line wrapping, then UTF-8 text.
        return new String(Base64.decode(Files.readAllBytes(file.toPath()), Base64.NO_WRAP), "UTF-8");
    }

    private static void authOpen(int open) {
        OtherConfig config = new OtherConfig();
        // The value written here is what switches AuthCache between the preferences path and the
        // file paths.
        config.realNameAuthOpen = open;
        AntiAddictionManager.getInstance().setOtherConfig(config);
    }

    @Test
    public void prefsOrRaLogByServerAuth() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameActivityBridge.setContext(app);
        // The package-named preferences are where AuthCache writes while real-name auth is off.
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

        // 实名关闭：全部进 SharedPreferences
        authOpen(0);
        AuthCache.putString2(AuthCache.AUTH_USER_NAME, "a");
        AuthCache.putInt2(AuthCache.FIRST_PLAY, 2);
        AuthCache.putLong2(AuthCache.COUNT_TIME_TOTAL, 60L);
        AuthCache.putFloat2(AuthCache.CONFIG_CACHE, 1.5f);
        AuthCache.putBoolean2(AuthCache.REAL_NAME_AUTH, true);
        assertEquals("a", prefs.getString(AuthCache.AUTH_USER_NAME, null));
        assertEquals("a", AuthCache.getString2(AuthCache.AUTH_USER_NAME, ""));
        assertEquals(2, AuthCache.getInt2(AuthCache.FIRST_PLAY, 0));
        assertEquals(60L, AuthCache.getLong2(AuthCache.COUNT_TIME_TOTAL, 0));
        assertEquals(1.5f, AuthCache.getFloat2(AuthCache.CONFIG_CACHE, 0), 0);
        assertTrue(AuthCache.getBoolean2(AuthCache.REAL_NAME_AUTH, false));

        // 实名开启、旧式外部存储：认证字段写进 Download/包名/ra.log
        authOpen(1);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        AuthCache.putString2(AuthCache.AUTH_USER_NAME, "张三");
        AuthCache.putLong2(AuthCache.COUNT_TIME_TOTAL, 3600L);
        AuthCache.putString2(AuthCache.PRIVACY_KEY, "yes");
        File raLog = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                app.getPackageName() + "/ra.log");
        // A substring check, so key order and the exact JSON formatting matter; realNameAuth is
        // false because the earlier true went only to preferences.
        assertTrue(decoded(raLog).contains("\"countTimeTotal\":3600,\"realNameAuth\":false,\"userIdentified\":\"\",\"authUserName\":\"张三\""));
        assertEquals("张三", AuthCache.getString2(AuthCache.AUTH_USER_NAME, ""));
        assertEquals(3600L, AuthCache.getLong2(AuthCache.COUNT_TIME_TOTAL, 0));
        assertFalse(AuthCache.getBoolean2(AuthCache.REAL_NAME_AUTH, true));
        // Preferences still hold "a", showing that the file write left them unchanged.
        assertEquals("a", prefs.getString(AuthCache.AUTH_USER_NAME, null));
        assertEquals("yes", prefs.getString(AuthCache.PRIVACY_KEY, null));
        // ra.log 不是有效的 Base64：读出空记录
        Files.write(raLog.toPath(), "abcde".getBytes());
        // Content that is not valid Base64 reads as an empty record, giving "" rather than the
        // default "x".
        assertEquals("", AuthCache.getString2(AuthCache.AUTH_USER_NAME, "x"));

        // 分区存储：经 MediaStore 的下载目录
        ShadowEnvironment.setIsExternalStorageLegacy(false);
        // Registered under MediaStore.AUTHORITY only after legacy storage is turned off, so the
        // scoped-storage writes reach this fake.
        Downloads downloads = Robolectric.setupContentProvider(Downloads.class, MediaStore.AUTHORITY);
        AuthCache.putString2(AuthCache.AUTH_USER_NAME, "李四");
        AuthCache.putBoolean2(AuthCache.REAL_NAME_AUTH, true);
        // Two writes leave a single row: the second write must reuse the row found by query
        // instead of inserting again.
        assertEquals(1, downloads.rows.size());
        assertEquals("ra.log", downloads.rows.get(0).getAsString(MediaStore.Downloads.DISPLAY_NAME));
        assertEquals("Download/" + app.getPackageName() + "/", downloads.rows.get(0).getAsString(MediaStore.Downloads.RELATIVE_PATH));
        assertTrue(decoded(downloads.file(0)).contains("\"realNameAuth\":true,\"userIdentified\":\"\",\"authUserName\":\"李四\""));
        assertEquals("李四", AuthCache.getString2(AuthCache.AUTH_USER_NAME, ""));
        assertTrue(AuthCache.getBoolean2(AuthCache.REAL_NAME_AUTH, false));
        // 较短的新记录整个替换旧记录；游标和文件用完都关上
        AuthCache.putString2(AuthCache.AUTH_USER_NAME, "王");
        // The provider does not truncate, so this passes only if AuthCache cuts off the longer
        // record left by the "李四" write.
        assertEquals("王", AuthCache.getString2(AuthCache.AUTH_USER_NAME, ""));
        for (Cursor cursor : downloads.cursors) {
            assertTrue(cursor.isClosed());
        }
        for (ParcelFileDescriptor file : downloads.files) {
            assertFalse(file.getFileDescriptor().valid());
        }
    }
}
