/*
 * Runs the example under Robolectric. A StubServer serves config from example/game, and the
 * SDK_SERVER meta-data and a fixed ANDROID_ID are set before the activity is built. Each
 * comma-separated name from the calls system property (default reward) is then played in turn,
 * with simulated time between calls.
 */
package com.mellador.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.mellador.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * 在 Robolectric 里跑示例：起替身服务器，启动 ExampleActivity，依次调用 -Dcalls 给的广告
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer();
        server.configDir = new File("example/game");
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        Bundle metaData = new Bundle();
        metaData.putString("SDK_SERVER", server.address());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        runFor(3000); // 等配置下发、缓存填充
        // With -Dcalls=reward,banner the loop plays reward and then banner. trim drops spaces
        // around each name, and each call gets six simulated seconds before the next one.
        for (String call : System.getProperty("calls", "reward").split(",")) {
            System.out.println("> " + call);
            activity.play(call.trim());
            runFor(6000);
        }
        server.stop();
    }

    /** 主线程跑一段时间，时钟随之前进，后台线程也有时间干活 */
    private static void runFor(long ms) throws InterruptedException {
        // Each step advances the main looper clock by 100 ms and sleeps 20 ms of real time. So
        // runFor(3000) is 30 steps: three simulated seconds in about 0.6 real ones.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
