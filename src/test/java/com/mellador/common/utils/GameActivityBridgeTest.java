/*
 * Checks that GameActivityBridge looks for the game activity first in UnityPlayer.currentActivity
 * and then in Cocos2dxActivity.sContext, and that sendCallback goes to the engine it finds.
 * resetActivity is called before each obtainActivity so the lookup runs again against the engine
 * fields just changed.
 */
package com.mellador.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityBridgeTest {

    @Test
    public void findsUnityElseCocosAndSendsCallback() {
        Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
        // The Unity lookup reads this static field, so it must be set before resetActivity.
        UnityPlayer.currentActivity = unity;
        // 游戏自己设置 Activity：回调照样送到 Unity
        GameActivityBridge.setActivity(unity);
        GameActivityBridge.sendCallback("onAuthSuccess");
        assertEquals(1, UnityPlayer.sentMessages.size());
        // Cleared so that index 0 below holds the message sent after the reset.
        UnityPlayer.sentMessages.clear();
        GameActivityBridge.resetActivity();
        assertSame(unity, GameActivityBridge.obtainActivity());
        GameActivityBridge.sendCallback("onAuthSuccess");
        // Unity receives the object name, the callback name and an empty argument.
        assertArrayEquals(new String[]{"commonSdkCallback", "onAuthSuccess", ""}, UnityPlayer.sentMessages.get(0));

        Cocos2dxActivity cocos = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        // With the Unity field null, the lookup falls through to the Cocos context.
        UnityPlayer.currentActivity = null;
        Cocos2dxActivity.sContext = cocos;
        GameActivityBridge.resetActivity();
        assertSame(cocos, GameActivityBridge.obtainActivity());
        GameActivityBridge.sendCallback("onAuthSuccess");
        assertEquals("commonSdkCallback.onAuthSuccess()", Cocos2dxJavascriptJavaBridge.evaluated.get(0));
        // Still one: the Cocos callback was not also sent to Unity.
        assertEquals(1, UnityPlayer.sentMessages.size());
    }
}
