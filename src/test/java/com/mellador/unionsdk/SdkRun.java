/*
 * Plays the game in tests. The constructor starts a StubServer serving configs from
 * src/test/resources/union_sdk and points the SDK at it through the SDK_SERVER meta-data. start
 * installs a recording callback and a game listener, then calls UnionSdkUtils.init. stop undoes
 * the static state. Call order: construct, optionally change server.configDir or call serveGame1,
 * then start or startWithoutWaiting, and stop once in tearDown. Static helpers drive the main
 * looper (waitFor, advance) and read the events MobclickAgent keeps.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.kwad.sdk.api.KsAdSDK;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mellador.stub.StubServer;
import com.mellador.unionsdk.ad.AdController;
import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.callback.UnionAdCallback;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.utils.Utils;
import com.qq.e.comm.managers.GDTADManager;
import com.umeng.analytics.MobclickAgent;

import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * 测试里扮演游戏：起替身服务器，以游戏的方式启动 SDK，记下游戏收到的回调
 */
public class SdkRun {
    public final StubServer server;
    public final Activity activity;
    /**
     * Callback method names in call order; a copy-on-write list lets the test read it while
     * entries are being added.
     */
    public final List<String> callbacks = new CopyOnWriteArrayList<>();
    /**
     * volatile so the polling in start sees the listener's write, whichever thread makes it.
     */
    public volatile Game game;
    /** 游戏收到回调的当下要看的（可空） */
    public volatile Consumer<String> onCallback;
    /** 游戏是否设 UnionAdCallback；不设时回调走 Unity 或 Cocos */
    public boolean setsCallback = true;

    public SdkRun() throws Exception {
        server = new StubServer();
        // Default config folder; tests may replace it before start, as SplashTest does directly
        // and serveGame1 does with a temp copy.
        server.configDir = new File("src/test/resources/union_sdk");
        server.start();
        // setup() takes the activity through create, start and resume, so it is ready to host the
        // SDK's views and dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 真机都有 ANDROID_ID，Robolectric 里没有
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        Bundle metaData = new Bundle();
        metaData.putString("SDK_SERVER", server.address());
        // Writes into the package info Robolectric keeps, so the application meta-data the SDK
        // reads carries SDK_SERVER.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
    }

    /** 下发的游戏配置换成改了一处的 game1.json，在启动前调用 */
    public void serveGame1(String regex, String replacement) throws Exception {
        // Only game1.json is written to the new directory under target.
        File dir = Files.createTempDirectory(Paths.get("target"), "union_sdk").toFile();
        String game = Files.readString(new File(server.configDir, "game1.json").toPath());
        // replaceFirst treats its first argument as a regex and changes only the first match; $1
        // in the replacement inserts group 1, as WaterfallTest relies on.
        Files.writeString(new File(dir, "game1.json").toPath(), game.replaceFirst(regex, replacement));
        server.configDir = dir;
    }

    /** 设回调并启动，等到游戏配置下发 */
    public SdkRun start() {
        startWithoutWaiting();
        // Returns once the SDK has handed a config to the listener, or fails after 20 s through
        // waitFor.
        waitFor(() -> game != null);
        return this;
    }

    public void startWithoutWaiting() {
        // One proxy handler records the name of every UnionAdCallback method called, passes it to
        // onCallback if set, and returns null, which suits the void callback methods.
        InvocationHandler recorder = (proxy, method, args) -> {
            callbacks.add(method.getName());
            if (onCallback != null) {
                onCallback.accept(method.getName());
            }
            return null;
        };
        if (setsCallback) {
            UnionSdkUtils.getInstance().setUnionAdCallback((UnionAdCallback) Proxy.newProxyInstance(
                    UnionAdCallback.class.getClassLoader(), new Class<?>[]{UnionAdCallback.class}, recorder));
        }
        AdController.setGameListener(loaded -> game = loaded);
        UnionSdkUtils.getInstance().init(activity);
    }

    /** 停服务器，放下 SDK 持有的控制器与 Activity，替身回到都有填充，下一个测试重新启动 */
    public void stop() {
        server.stop();
        TTAdSdk.noFill.clear();
        TTAdSdk.filterWords.clear();
        TTAdSdk.unverified.clear();
        GDTADManager.noFill.clear();
        GDTADManager.renderFail.clear();
        KsAdSDK.noFill.clear();
        MBridgeSDK.noFill.clear();
        BidManager.prices.clear();
        MobclickAgent.events.clear();
        // getInstance can be null when no controller was created, and release is skipped then.
        if (AdController.getInstance() != null) {
            AdController.getInstance().release();
        }
        // 拉黑的标记留在单例里，下一个测试的设备未必被拉黑
        AdManager.getInstance().setNoAd(false);
        Utils.clearActivity();
    }

    /** 报给友盟的事件，按先后，每个写作 "名字 {参数}" */
    public static List<String> umengEvents() {
        List<String> events = new ArrayList<>();
        // Copies the events under a lock on the list itself, so the returned snapshot needs no
        // further locking.
        synchronized (MobclickAgent.events) {
            for (MobclickAgent.Event e : MobclickAgent.events) {
                // Example: name mtg_ad_fill with params {ID=mtg reward} gives "mtg_ad_fill {ID=mtg
                // reward}", the form ReportsTest compares.
                events.add(e.name + " " + e.params);
            }
        }
        return events;
    }

    /** 广告位展示过的次数：展示时 SDK 按广告位名上报 ad_show_time */
    public static long shown(String posName) {
        synchronized (MobclickAgent.events) {
            // Counts ad_show_time events whose ID starts with the name plus an underscore. With
            // "mtg reward", the ID "mtg reward_0≤x<500" counts, while a longer name sharing that
            // prefix does not.
            return MobclickAgent.events.stream().filter(e -> e.name.equals("ad_show_time")
                    && String.valueOf(e.params.get("ID")).startsWith(posName + "_")).count();
        }
    }

    /** 跑主线程消息，直到条件成立（最多 20 秒） */
    public static void waitFor(BooleanSupplier condition) {
        // The 20 s limit is wall-clock time; the looper's fake clock does not move here.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Checked before each pass, so a condition that never holds fails the test instead of
            // hanging it.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs main-looper tasks already due without moving the clock; the 20 ms sleep
            // gives other threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** 内容里装着广告 View 的那个布局（banner、信息流的），没有则 null */
    public ViewGroup layoutWithAd() {
        // Returns the first direct child of content that holds any view. Every child is cast to
        // ViewGroup, so content must contain only view groups.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            ViewGroup layout = (ViewGroup) content.getChildAt(i);
            if (layout.getChildCount() > 0) {
                return layout;
            }
        }
        return null;
    }

    /** 让时钟前进，后台线程上的延时任务随之到期 */
    public static void advance(long ms) {
        // For example, advance(2000) runs all tasks scheduled up to 2 s ahead, which the tests use
        // to start the next caching round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
