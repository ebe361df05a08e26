/*
 * Runnable for an ad load that runs past its deadline. run marks the task finished. Unless
 * setCancelled(true) came first, onTimeout then shows a long toast and reports an "ad_time" event
 * carrying AdManager.shortTimeout. Subclasses can override onTimeout or shouldShowTimeoutToast.
 */
package com.mellador.unionsdk.ad;

import android.text.TextUtils;
import android.widget.Toast;

import com.mellador.unionsdk.utils.UmengEventReporter;
import com.mellador.unionsdk.utils.Utils;

public class AdTimeoutTask implements Runnable {
    /**
     * Set by run even when the task was cancelled, so it means the timer fired, not that a timeout
     * was handled.
     */
    public boolean finished = false;

    private String placement = "";
    private boolean cancelled = false;

    public AdTimeoutTask(String placement){
        this.placement = placement;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public void run() {
        this.finished = true;
        if (!this.cancelled) {
            onTimeout();
        }
    }

    protected void onTimeout() {
        if (shouldShowTimeoutToast()) {
            Toast.makeText(Utils.getContext(), "加载广告超时", Toast.LENGTH_LONG).show();
        }
        // TextUtils.isEmpty treats null and "" alike, so a task built with either shows only the
        // toast and reports nothing.
        if(!TextUtils.isEmpty(placement)){
            new UmengEventReporter.UmengEventBuilder("ad_time")
                    .addParam("Placement", placement)
                    .setValue(AdManager.shortTimeout)
                    .build()
                    .report();
        }
    }

    protected boolean shouldShowTimeoutToast() {
        return true;
    }
}
