// 替身：Unity 引擎的 UnityPlayer stand-in，记下当前 Activity 与发给游戏的消息
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    public static final List<String[]> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String obj, String method, String arg) {
        sentMessages.add(new String[]{obj, method, arg});
    }
}
