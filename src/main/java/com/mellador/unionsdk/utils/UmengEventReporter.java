/*
 * Builds and sends analytics events through MobclickAgent. A builder collects a name, string
 * parameters and an optional value. build folds that value, as a range label, into the Placement
 * or ID parameter, and report sends the event with or without its parameters.
 */
package com.mellador.unionsdk.utils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengEventReporter {
    private UmengEventBuilder event;

    public UmengEventReporter(UmengEventBuilder event) {
        this.event = event;
    }

    public void report() {
        if (event != null) {
            // An empty parameter map sends the plain named event; otherwise the map is sent along
            // with it.
            if (event.params.size() > 0) {
                MobclickAgent.onEventObject(Utils.getContext(), event.name, event.params);
            } else {
                MobclickAgent.onEvent(Utils.getContext(), event.name);
            }
        }
    }
    /**
     * Maps a value to a bucket label. For example, 750 gives 500≤x<1000, exactly 2000 gives
     * 2000=x, and 2500 gives 2000<x<3000. Values of 4000 or more, and negatives, fall through to
     * 4000≤x.
     */
    private static String getValueRange(long value){
        if (value>=0l&&value<500l){
            return "0"+"\u2264x<500";
        }else if (value>=500&&value<1000){
            return "500"+"\u2264x<1000";
        }else if (value>=1000&&value<1500){
            return "1000"+"\u2264x<1500";
        }else if (value>=1500&&value<2000){
            return "1500"+"\u2264x<2000";
        }else if (value==2000){
            return value+"=x";
        } else if (value>2000&&value<3000){
            return 2000+"<x<"+3000;
        }else if (value>=3000&&value<4000){
            return "3000"+"\u2264x<4000";
        }
        return "4000"+"\u2264x";
    }

    public static class UmengEventBuilder {
        private String name;
        private HashMap<String, Object> params = new HashMap<>();
        /**
         * -1 means no value, so build leaves the parameters untouched.
         */
        private long value=-1l;

        public UmengEventBuilder(String name) {
            this.name = name;
        }

        public UmengEventBuilder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public HashMap<String, Object> getParams() {
            return params;
        }

        public UmengEventBuilder setParams(HashMap<String, Object> params) {
            this.params = params;
            return this;
        }

        public UmengEventBuilder setValue(long value) {
            this.value = value;
            return this;
        }
        public long getValue(){
            return value;
        }

        public String getName() {
            return name;
        }

        public UmengEventReporter build() {
            // With value 1200 and Placement ad1, Placement becomes ad1_1000≤x<1500. Placement wins
            // over ID, and with neither key nothing changes. Each build appends again to the same
            // map.
            if (value>=0){
                String range=getValueRange(value);
                if (params.containsKey("Placement")){
                    params.put("Placement",params.get("Placement")+"_"+range);
                }else if (params.containsKey("ID")){
                    params.put("ID",params.get("ID")+"_"+range);
                }
            }
            return new UmengEventReporter(this);
        }

    }
}
