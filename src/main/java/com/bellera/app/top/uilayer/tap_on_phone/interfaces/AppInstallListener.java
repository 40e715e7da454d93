/*
 * Callback for reporting that an app install did not succeed.
 */
package com.bellera.app.top.uilayer.tap_on_phone.interfaces;

public interface AppInstallListener {
    void onInstallFailed();
}
