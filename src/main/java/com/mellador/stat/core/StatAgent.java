/*
 * Records analytics events into EventStorage with timestamps taken from a monotonic clock. init
 * stores the context, prepares storage, and captures a base epoch second together with the
 * elapsed-realtime reading. storeEvent later adds the time elapsed since that base, so changes to
 * the device wall clock after init do not shift event times. Optional map values are copied into
 * numbered fields of Event by reflection.
 */
package com.mellador.stat.core;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mellador.stat.StatSdk;
import com.mellador.stat.model.Event;
import com.mellador.stat.storage.EventStorage;
import com.mellador.stat.utils.TimeProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class StatAgent {

    private static long startEpochSeconds;
    private static long elapsedBaseMillis;
    private static Context appContext;


    /**
     * Must run before storeEvent, which uses appContext both for the SDK check and for storage.
     */
    public static void init(Context context) {
        appContext = context;
        EventStorage.getInstance(appContext).init();

        startEpochSeconds = TimeProvider.currentTimeMillis() / 1000;
        // Falls back to the device clock when TimeProvider gives 0.
        if (startEpochSeconds == 0) {
            startEpochSeconds = System.currentTimeMillis() / 1000;
        }

        elapsedBaseMillis = SystemClock.elapsedRealtime();
    }

   
    public static void storeEvent(String actionType, String firstTab, LinkedHashMap<String, String> map) {
        if (!StatSdk.getInstance(appContext).isInit()) {
            return;
        }
        if (TextUtils.isEmpty(actionType)) {
            return;
        }
        if (TextUtils.isEmpty(firstTab)) {
            return;
        }
        Event event = new Event();
        event.act = actionType;
        event.wds = firstTab;

        if (startEpochSeconds == 0) {
            startEpochSeconds = System.currentTimeMillis() / 1000;
            elapsedBaseMillis = SystemClock.elapsedRealtime();
        }
        // Integer division truncates, e.g. a base of 1000 with 5500 ms elapsed gives 1005.
        long currentEpochSeconds = startEpochSeconds + (SystemClock.elapsedRealtime() - elapsedBaseMillis) / 1000;
        event.t = currentEpochSeconds;
        if (map != null && map.size() > 0) {
            Iterator<String> it = map.keySet().iterator();
            List<String> values = new ArrayList<>();
            while (it.hasNext()) {
                String key = it.next();
                // The ad_t key goes to its own field and takes no numbered slot, while the other
                // values keep the map's insertion order, e.g. {a=x, ad_t=y, b=z} gives tab1=x,
                // ad_t=y, tab2=z.
                if (key.equals("ad_t")) {
                    event.ad_t = map.get(key);
                } else {
                    values.add(map.get(key));
                }
            }
            //把list里面的值和event对应的字段相匹配
            for (int i = 0; i < values.size(); i++) {
                try {
                    // A value with no matching tabN field is reported and dropped, and the
                    // remaining values are still tried.
                    Field field = event.getClass().getDeclaredField("tab" + (i + 1));
                    field.set(event, values.get(i));
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        EventStorage.getInstance(appContext).write(event);
    }
}
