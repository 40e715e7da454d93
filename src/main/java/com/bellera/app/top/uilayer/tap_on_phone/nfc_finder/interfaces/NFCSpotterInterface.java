package com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.interfaces;

/**
 * Interface for handling click actions by user on the tap prompt bottom sheet
 */
public interface NFCSpotterInterface {
    /**
     * On intent to tap spotter view
     */
    void onIntentToFinderPage();

    /**
     * On cancel tap action by user
     */
    void onCancelled();

    /**
     * On intent to qr scanner page
     */
    void onIntentToQrCode();
}
