/*
 * Builds and sends one statistics event: StatEventBuilder collects an action, a category and
 * ordered key-value params, build wraps it in a sender, and send logs the event as JSON before
 * storing it through StatAgent.
 */
package com.mellador.unionsdk.utils;

import com.google.gson.Gson;
import com.mellador.stat.core.StatAgent;

import java.util.LinkedHashMap;

public class StatEventSender {

    private StatEventBuilder builder;

    public StatEventSender(StatEventBuilder builder) {
        this.builder = builder;
    }

    /**
     * The sender keeps the builder itself, so params added after build still appear in a later
     * send.
     */
    public void send() {
        Logger.logMessage("BmsUtils","act===="+builder.action+",wds====="+builder.category+",params====="+new Gson().toJson(builder.params));
        StatAgent.storeEvent(builder.action, builder.category, builder.params);
    }

    public static class StatEventBuilder {

        private String action;
        private String category;
        private LinkedHashMap<String, String> params = new LinkedHashMap<>();

        public StatEventBuilder(String action, String category) {
            this.action = action;
            this.category = category;
        }


        /**
         * A repeated key overwrites its value but keeps its first position, since LinkedHashMap
         * keeps insertion order.
         */
        public StatEventBuilder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public StatEventSender build() {
            return new StatEventSender(this);
        }
    }
}
