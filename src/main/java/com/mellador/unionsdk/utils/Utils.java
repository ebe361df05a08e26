/*
 * Holds the process-wide context and activity and forwards SDK callbacks to the host. The activity
 * is found by reflection, trying the Unity player first and then the Cocos activity, and each
 * successful lookup also records the engine type. dispatchCallback calls a registered
 * UnionAdCallback if one exists; otherwise it sends a Unity message or evaluates a Cocos script
 * according to that engine type.
 */
package com.mellador.unionsdk.utils;

import android.app.Activity;
import android.content.Context;

import com.mellador.unionsdk.UnionSdkUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Utils {
    private static Context context;
    public static Activity activity;
    /**
     * Null until an activity lookup succeeds or setEngineType is called. While it is null,
     * dispatchCallback sends nothing unless a callback object is registered.
     */
    private static EngineType engineType;

    public enum EngineType {

        Unity, CocosCreator;
    }

    public static Activity findAct() {
        // The found activity is cached in the shared field, so later calls skip reflection until
        // clearActivity resets it.
        if (activity == null) {
            activity = findUnityActivity();
        }
        if (activity == null) {
            activity = findCocosActivity();
        }

        return activity;
    }

    private static Activity findUnityActivity() {

        Activity act = null;

        try {

            Class<?> player = Class.forName("com.unity3d.player.UnityPlayer");
            Field activityField = player.getDeclaredField("currentActivity");
            // The field is static, so the class object passed as receiver is ignored. The engine
            // type is set whenever this reflection succeeds, even if the field holds null.
            act = (Activity) activityField.get(player);

            engineType = EngineType.Unity;
        } catch (Throwable ignored) {
        }

        return act;
    }

    private static Activity findCocosActivity() {

        Activity act = null;
        try {

            Class<?> cocos2dxClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");

            Field field = cocos2dxClass.getDeclaredField("sContext");
            // setAccessible lets the read work even when the field is not public.
            field.setAccessible(true);

            act = (Activity) field.get(cocos2dxClass);
            engineType = EngineType.CocosCreator;
        } catch (Throwable ignored) {
        }

        return act;
    }

    private static boolean sendUnityMessage(String gameObject, String function, String arg) {

        // Without any Unity activity there is no player to receive the message, so this returns
        // false without trying. The lookup result is not stored in activity here.
        if (activity == null && findUnityActivity() == null) {
            return false;
        }

        try {

            Class<?> player = Class.forName("com.unity3d.player.UnityPlayer");

            Method sendMessage = player.getMethod("UnitySendMessage", String.class, String.class, String.class);
            // Calls the static UnitySendMessage, delivering function with arg to the named game
            // object.
            sendMessage.invoke(player, gameObject, function, arg);

            Logger.logMessage("unity callback", "gameObj:" + gameObject + "，function:" + function + ",args:" + arg);

            return true;

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
        }

        return false;
    }

    private static void sendCocosMessage(final String script) {


        if (activity == null && findCocosActivity() == null) {
            return;
        }

        Logger.logMessage("cocos callback", "value：" + script);

        try {

            Class cocos2dxClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            Field field = cocos2dxClass.getDeclaredField("sContext");

            field.setAccessible(true);
            Object activity = field.get(cocos2dxClass);
            Class javaBridgeClass = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge");
            final Method evalString = javaBridgeClass.getMethod("evalString", String.class);

            //runOnGLThread
            Method runOnGLThread = cocos2dxClass.getDeclaredMethod("runOnGLThread", Runnable.class);
            // The script is evaluated on the Cocos GL thread instead of the calling thread, and
            // failures inside it are only printed.
            runOnGLThread.invoke(activity, new Runnable() {
                @Override
                public void run() {
                    try {
                        evalString.invoke(null, script);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static void dispatchCallback(String callbackName, Object... args) {
        if (UnionSdkUtils.getInstance().getUnionAdCallback()!=null){
             try {
                 // The method is looked up with no parameter types, so only no-argument callbacks
                 // are found, and args must be empty for invoke to succeed. Any failure, including
                 // an unknown name, is silently dropped, and no engine message is sent.
                 Class<?> cls = Class.forName("com.mellador.unionsdk.callback.UnionAdCallback");
                 Method method = cls.getMethod(callbackName);
                 method.invoke(UnionSdkUtils.getInstance().getUnionAdCallback(), args);
             }catch(Exception e){
             }
             return;
        }
        if (engineType == EngineType.Unity) {
            sendUnityMessage("unionSdkCallback", callbackName, "");
        } else if (engineType == EngineType.CocosCreator) {
            // For example, callbackName onAdClose becomes the script unionSdkCallback.onAdClose().
            sendCocosMessage("unionSdkCallback." + callbackName + "()");
        }
    }

    public static void clearActivity() {
        // The next findAct call then searches by reflection again.
        activity = null;
    }

    public static void setContext(Context context) {
        Utils.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        Utils.activity = activity;
    }

    public static void setEngineType(EngineType engineType) {
        Utils.engineType = engineType;
    }
}
