/*
 * Callbacks that AbortDialog fires after dismissing, one per button.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppPage.views.dialogs.interfaces;

public interface AbortDialogListeners {
    void onNegativeButtonClicked();
    void onPositiveButtonClicked();
}
