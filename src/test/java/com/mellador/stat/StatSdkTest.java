/*
 * Runs StatSdk end to end against a StubServer given as SDK_SERVER meta-data. Events stored
 * through StatAgent go into a database. sendRightNow reports them to the stub and deletes them
 * only when the report succeeds. init reports the user, and screen broadcasts start and stop a
 * report timer on the main looper. setUp clears the static singletons by reflection so each test
 * starts uninitialised, and tearDown releases the SDK and stops the stub. preInit must come before
 * storeEvent; when the app name can't be read, the SDK stays uninitialised and stores nothing.
 */
package com.mellador.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;
import com.mellador.httplib.okhttp.OkHttpUtils;
import com.mellador.stat.core.StatAgent;
import com.mellador.stat.model.Event;
import com.mellador.stat.storage.EventDatabaseHelper;
import com.mellador.stat.storage.EventStorage;
import com.mellador.stat.storage.EventWriter;
import com.mellador.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StatSdkTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // 单例在测试之间保留，逐个清空
        for (Class<?> c : new Class<?>[]{StatSdk.class, EventStorage.class, EventWriter.class, EventDatabaseHelper.class}) {
            set(c, "instance", null);
        }
        set(StatSdk.class, "initialized", false);
        app = RuntimeEnvironment.getApplication();
        server = new StubServer().start();
        Bundle meta = new Bundle();
        meta.putString("SDK_SERVER", server.address());
        meta.putString("UM_CHANNEL", "meta");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // 真机都有 ANDROID_ID，Robolectric 里没有
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    @After
    public void tearDown() {
        // release also unregisters the broadcast receivers, which screenBroadcastsDriveReportTimer
        // checks.
        StatSdk.release();
        server.stop();
    }

    /**
     * Writes a static field, so the receiver passed to set is null.
     */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Reporting finishes on other threads, so this polls every 50 ms and fails the assertion once
     * 20 seconds pass.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (!done.call()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private List<Event> stored() {
        // Reads whatever is in the database at the moment of the call.
        return EventStorage.getInstance(app).getReader().readEvents();
    }

    private StatSdk startWithThreeEvents() {
        StatSdk sdk = StatSdk.getInstance(app);
        // "u1" is the uid that appears in operation reports; 90 matches the 90-second idleFor that
        // later fires the timed report.
        sdk.preInit(90, "u1");
        assertTrue(sdk.isInit());
        for (int i = 1; i <= 3; i++) {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("ad_t", "ad" + i);
            params.put("pos", "p" + i);
            // In the report, pos comes back as tab1 and ad_t keeps its name.
            StatAgent.storeEvent("act" + i, "wds" + i, params);
        }
        assertEquals(3, stored().size());
        return sdk;
    }

    @Test
    public void sendRightNowReportsAndDeletesEvents() throws Exception {
        startWithThreeEvents().sendRightNow();
        await(() -> stored().isEmpty());

        assertEquals(1, server.opReports.size());
        Map<String, String> report = server.opReports.get(0);
        assertEquals("mellador_game", report.get("app_name"));
        // "test", not the "meta" set under UM_CHANNEL, so the reported channel is not read from
        // that meta-data entry.
        assertEquals("test", report.get("channel"));
        assertEquals("1.0", report.get("version"));
        assertEquals("u1", report.get("uid"));
        // Only the shape of the sign is checked: 32 lowercase hex characters.
        assertTrue(report.get("sign").matches("[0-9a-f]{32}"));
        Event[] events = new Gson().fromJson(report.get("d_data"), Event[].class);
        assertEquals(3, events.length);
        for (int i = 1; i <= 3; i++) {
            Event e = events[i - 1];
            assertEquals("act" + i, e.act);
            assertEquals("wds" + i, e.wds);
            assertEquals("ad" + i, e.ad_t);
            assertEquals("p" + i, e.tab1);
            // t is in seconds, and the test allows a minute of skew.
            assertTrue(Math.abs(e.t - System.currentTimeMillis() / 1000) < 60);
        }
    }

    @Test
    public void failedReportKeepsEvents() throws Exception {
        StatSdk sdk = startWithThreeEvents();
        // Stopped before sending, so the report request fails.
        server.stop();
        sdk.sendRightNow();
        // Waits for the HTTP dispatcher to finish, because the store never empties on failure.
        await(() -> OkHttpUtils.getClient().dispatcher().runningCallsCount() == 0);
        assertEquals(3, stored().size());
    }

    @Test
    public void initReportsUser() throws Exception {
        StatSdk sdk = StatSdk.getInstance(app);
        sdk.preInit(90, "u1");
        // The user report carries this argument as uid, not the "u1" from preInit.
        sdk.init("13800000000");
        await(() -> server.userReports.size() == 1);

        Map<String, String> report = server.userReports.get(0);
        assertEquals("13800000000", report.get("uid"));
        assertEquals("mellador_game", report.get("app_name"));
        assertEquals("a1b2c3", report.get("android_id"));
        assertTrue(report.get("sign").matches("[0-9a-f]{32}"));
    }

    @Test
    public void withoutAppNameNothingIsStored() {
        // A context whose getAssets throws, so the app name can't be read.
        StatSdk sdk = StatSdk.getInstance(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                throw new IllegalStateException("no assets");
            }
        });
        sdk.preInit(90, "u1");
        assertFalse(sdk.isInit());
        StatAgent.storeEvent("act", "wds", null);
        // No database file is created at all.
        assertFalse(app.getDatabasePath("wonder_stat.db").exists());
    }

    @Test
    public void screenBroadcastsDriveReportTimer() throws Exception {
        startWithThreeEvents();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // After screen off, nothing is left scheduled: Duration.ZERO means the main looper has no
        // pending task.
        looper.idle();
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());

        // Unlocking schedules the report timer again.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        looper.idle();
        assertNotEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
        // 定时到了就上报
        looper.idleFor(Duration.ofSeconds(90));
        await(() -> stored().isEmpty());
        assertEquals(1, server.opReports.size());

        StatSdk.release();
        // release removed every receiver registered on the application.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }
}
