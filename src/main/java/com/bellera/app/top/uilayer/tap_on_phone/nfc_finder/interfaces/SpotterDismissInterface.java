package com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.interfaces;

/**
 * Executes when the spotter gets dismissed
 */
public interface SpotterDismissInterface {
    /**
     * NFCSpotterView implements this and answers by dismissing its prompt sheet.
     */
    void onSpotterDismissed();
}
