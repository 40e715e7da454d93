package com.bellera.app.top.business.tap_on_phone.checksum;

/**
 * Callback for the result of the native library checksum validation
 **/
public interface ValidatorInterface {
    void onCheckSumValidated();

    /**
     * Raised for a missing or unreadable library as well as for a hash mismatch.
     */
    void onCheckSumFailed();
}
