// 替身：友盟（Umeng）统计的事件上报；events 按序留下每个事件名和参数
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /** 一个上报过的事件 */
    public static final class Event {
        public final String name;
        public final Map<String, Object> params;

        Event(String name, Map<String, Object> params) {
            this.name = name;
            this.params = Collections.unmodifiableMap(new HashMap<>(params));
        }
    }

    /** 上报过的事件，按上报先后 */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    public static void onEvent(Context context, String eventId) {
        // The context is ignored and events stay in memory, whereas the real agent uploads them to
        // Umeng.
        events.add(new Event(eventId, Collections.<String, Object>emptyMap()));
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
        events.add(new Event(eventId, params));
    }
}
