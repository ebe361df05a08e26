/*
 * Receives show, failure and close events for an ad position.
 */
package com.mellador.unionsdk.callback;

public interface EventListener {
    void onShow(String posId, String posName);

    void onFail(String posId, String posName);

    void onClose(String posId, String posName);
}
