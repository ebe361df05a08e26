// 替身：Unity 引擎的 UnityPlayer；sentMessages 留下发给游戏的每条消息
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    /** 发过的消息，每条 {对象, 方法, 参数} */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String obj, String method, String arg) {
        // Recorded only; real Unity calls the GameObject's method.
        sentMessages.add(new String[]{obj, method, arg});
    }
}
