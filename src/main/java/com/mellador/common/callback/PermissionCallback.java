/*
 * Listener interface with one method, called for a successful permission request.
 */
package com.mellador.common.callback;

public interface PermissionCallback {
    void onRequestPermissionsSuccess();
}
