/*
 * Declares one callback, onNfcDisabled, which takes no arguments and returns nothing.
 */
package com.bellera.app.top.device.tap_on_phone.diagnosis;

public interface NfcListener {
    void onNfcDisabled();
}
