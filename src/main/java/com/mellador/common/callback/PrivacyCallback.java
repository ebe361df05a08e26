/*
 * Listener interface with one method, onPrivacyAccept, for privacy-agreement acceptance.
 */
package com.mellador.common.callback;

public interface PrivacyCallback {
    void onPrivacyAccept();
}
