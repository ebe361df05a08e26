/*
 * Times ad events and reports them through the analytics event builder. onShow reports the time
 * since markStart under the position name and the time since createdTime under the placement.
 * onFail reports only the time since markStart, and onClose reports nothing.
 */
package com.mellador.unionsdk.ad;

import android.os.SystemClock;

import com.mellador.unionsdk.callback.EventListener;
import com.mellador.unionsdk.utils.UmengEventReporter;

public class TimedAdTracker implements EventListener {
    private long startTime;
    private long createdTime;
    private String placement;

    public TimedAdTracker(String placement, long createdTime) {
        this.createdTime = createdTime;
        this.placement = placement;
    }

    /**
     * Call this before onShow or onFail; until then startTime is 0, so the reported value is the
     * whole uptime.
     */
    public void markStart() {
        startTime = SystemClock.uptimeMillis();
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public void onShow(String posId, String posName) {
        new UmengEventReporter.UmengEventBuilder("ad_show_time")
                .addParam("ID", posName) // 广告位
                .setValue(SystemClock.uptimeMillis() - startTime)
                .build()
                .report();

        // createdTime has to come from the SystemClock.uptimeMillis clock for this difference to
        // make sense.
        new UmengEventReporter.UmengEventBuilder("ad_time")
                .addParam("Placement", placement)
                .setValue(SystemClock.uptimeMillis() - createdTime)
                .build()
                .report();
    }

    @Override
    public void onFail(String posId, String posName) {
        new UmengEventReporter.UmengEventBuilder("ad_impression_fail")
                .addParam("ID", posName) // 广告位
                .setValue(SystemClock.uptimeMillis() - startTime)
                .build()
                .report();
    }

    @Override
    public void onClose(String posId, String posName) {

    }
}
