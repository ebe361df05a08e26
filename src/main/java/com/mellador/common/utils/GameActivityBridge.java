/*
 * Locates the running game engine's Activity by reflection and routes SDK callbacks into that
 * engine. obtainActivity tries Unity's static current activity first, then the Cocos2d-x static
 * context, and whichever lookup reads its field also records the engine in the shared static
 * engine field. sendCallback reads that engine to choose between Unity's UnitySendMessage and a
 * JavaScript string evaluated on the Cocos GL thread. The activity and application context live in
 * static fields shared process-wide. They can be set directly, cleared with resetActivity, or
 * filled lazily.
 */
package com.mellador.common.utils;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GameActivityBridge {
    /**
     * Public and static, so callers may assign it directly; obtainActivity fills it lazily and
     * resetActivity clears it.
     */
    public static Activity activity = null;
    private static Context appContext = null;
    /**
     * Set once an engine's class and field are read, even if that field holds null; it stays null
     * until one of the find methods gets that far.
     */
    private static Engine engine;

    /**
     * A cached non-null activity is returned with no lookup; Unity is probed before Cocos, so
     * Unity wins when both classes exist.
     */
    public static Activity obtainActivity() {
        if (activity == null) {
            activity = findUnityActivity();
        }
        if (activity == null) {
            activity = findCocosActivity();
        }
        return activity;
    }

    private static Activity findUnityActivity() {
        Activity found = null;
        try {
            // currentActivity is static, so the Class object passed to get is ignored as a
            // receiver.
            Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            Field currentActivity = unityPlayer.getDeclaredField("currentActivity");
            found = (Activity) currentActivity.get(unityPlayer);
            engine = Engine.Unity;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } finally {
            // Returning from finally hands back found in every case, so a missing engine class or
            // field yields null instead of an exception.
            return found;
        }
    }

    private static Activity findCocosActivity() {
        Activity found = null;
        try {
            Class<?> cocos2dxActivity = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            Field sContext = cocos2dxActivity.getDeclaredField("sContext");
            // Made accessible before reading, unlike Unity's field, which is read as is.
            sContext.setAccessible(true);
            found = (Activity) sContext.get(cocos2dxActivity);
            engine = Engine.CocosCreator;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } finally {
            return found;
        }
    }


    /**
     * Returns true only when UnitySendMessage was invoked without throwing; any Throwable,
     * including a missing Unity class, gives false.
     */
    private static boolean sendUnityMessage(String unityObj,String function, String value) {
        if (activity == null) {
            if (findUnityActivity() == null) {
                return false;
            }
        }

        try {
            Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            Method unitySendMessage = unityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);
            unitySendMessage.invoke(unityPlayer, unityObj, function, value);
            Logger.log("unity callback", "gameObj:" + unityObj + "，function:" + function + ",args:" + value);
            return true;
        } catch (Throwable error) {
            error.printStackTrace();
        }
        return false;
    }

    /**
     * The script is not evaluated on the calling thread but posted through runOnGLThread;
     * reflection failures only print a stack trace and nothing is reported back.
     */
    private static void sendCocosMessage(String message) {
        if (activity == null) {
            if (findCocosActivity() == null) {
                return;
            }
        }
        Logger.log("cocos callback", "value：" + message);
        try {
            Class<?> cocos2dxActivity = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            //get的是静态的变量
            Field sContext = cocos2dxActivity.getDeclaredField("sContext");
            sContext.setAccessible(true);
            Object ctx = sContext.get(cocos2dxActivity);
            Class[] clsDefine = new Class[]{String.class};
            Class<?> javaBridgeClass = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge");
            final Method evalMethod = javaBridgeClass.getMethod("evalString", clsDefine);
            // getDeclaredMethod finds runOnGLThread only if Cocos2dxActivity declares it itself,
            // not if it is inherited.
            Method method = cocos2dxActivity.getDeclaredMethod("runOnGLThread", new Class[]{Runnable.class});
            method.invoke(ctx, new Runnable() {
                public void run() {
                    try {
                        // Null receiver because evalString is called as a static method.
                        evalMethod.invoke(null, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For funcName "onLogin", Unity gets UnitySendMessage("commonSdkCallback", "onLogin", "") and
     * Cocos evaluates "commonSdkCallback.onLogin()"; args are not forwarded, and if neither engine
     * is recorded nothing is sent.
     */
    public static void sendCallback(String funcName, Object... args) {
        //Activity 由游戏设置时引擎还没查过
        if (engine == null && findUnityActivity() == null) {
            findCocosActivity();
        }
        if (engine == Engine.Unity) {
            sendUnityMessage("commonSdkCallback", funcName, "");
        } else if (engine == Engine.CocosCreator) {
            sendCocosMessage("commonSdkCallback." + funcName + "()");
        }
    }

    /**
     * Clears only the activity; engine keeps its value, so sendCallback keeps targeting the same
     * engine.
     */
    public static void resetActivity() {
        activity = null;
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    public static Context getContext() {
        return appContext;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        GameActivityBridge.activity = activity;
    }

    public enum Engine {
        Unity,
        CocosCreator
    }
}
