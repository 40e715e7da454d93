package com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.interfaces;

/**
 * Executes while NFC finder Activity starts and completes
 */
public interface NfcFinderInterface {
    /**
     * While NFC Finder Activity starts
     */
    void onStarted();

    /**
     * On completion of NFC Finder Activity
     *
     * @param tapZoneData returns region for NFC
     * @param isTapSuccessful returns status of tap successful or not
     */
    void onCompleted(String tapZoneData, boolean isTapSuccessful);
}
