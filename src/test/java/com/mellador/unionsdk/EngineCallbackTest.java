/*
 * Checks that when the game sets no UnionAdCallback, SDK events go to whichever engine is present.
 * Unity gets the object name unionSdkCallback, the event name and an empty argument; Cocos gets a
 * JavaScript call string. Each test picks an engine by setting UnityPlayer.currentActivity or
 * Cocos2dxActivity.sContext before start. It then plays one reward video with id 1001 and waits
 * until four callbacks have arrived, in CALLBACKS order. tearDown clears both engine fields and
 * both recorded lists so the next test starts with no engine.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;

import com.mellador.unionsdk.ad.AdController;
import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.model.Platform;
import com.unity3d.player.UnityPlayer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class EngineCallbackTest {
    /**
     * The order in which the engine must receive the callbacks.
     */
    private static final List<String> CALLBACKS = Arrays.asList("onUnionSdkInitSuccess",
            "onRewardVideoShow", "onRewardVideoComplete", "onRewardVideoClose");
    private SdkRun run;

    @After
    public void tearDown() {
        run.stop();
        UnityPlayer.currentActivity = null;
        Cocos2dxActivity.sContext = null;
        UnityPlayer.sentMessages.clear();
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
    }

    /** 游戏不设 UnionAdCallback，启动后看一次激励视频，等引擎收到四个回调 */
    private void startAndShowRewardVideo(Supplier<Integer> received) {
        // Must be set before start so the game registers no callback of its own.
        run.setsCallback = false;
        run.start();
        // Waits until a reward video is cached, so the show below has an ad to play.
        SdkRun.waitFor(() -> AdManager.getInstance().getFillCount(new Platform(3, "mtg_reward", ""), 1) > 0);
        AdController.getInstance().showRewardVideoDelayed(1001);
        // received is the size of the chosen engine's record list; the wait ends when it reaches
        // four.
        SdkRun.waitFor(() -> received.get() == CALLBACKS.size());
    }

    @Test
    public void unityGetsCallbacks() throws Exception {
        run = new SdkRun();
        // Unity takes the run's own activity, which is set before start.
        UnityPlayer.currentActivity = run.activity;
        startAndShowRewardVideo(UnityPlayer.sentMessages::size);
        for (int i = 0; i < CALLBACKS.size(); i++) {
            assertEquals(Arrays.asList("unionSdkCallback", CALLBACKS.get(i), ""), Arrays.asList(UnityPlayer.sentMessages.get(i)));
        }
    }

    @Test
    public void cocosGetsCallbacks() throws Exception {
        run = new SdkRun();
        // Cocos needs a real Cocos2dxActivity in sContext.
        Cocos2dxActivity.sContext = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        startAndShowRewardVideo(Cocos2dxJavascriptJavaBridge.evaluated::size);
        for (int i = 0; i < CALLBACKS.size(); i++) {
            assertEquals("unionSdkCallback." + CALLBACKS.get(i) + "()", Cocos2dxJavascriptJavaBridge.evaluated.get(i));
        }
        // The Cocos path sent nothing to Unity.
        assertEquals(0, UnityPlayer.sentMessages.size());
    }
}
