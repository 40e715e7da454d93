// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.sdk.emvl3.api.internal.listener;

/** The kernel's callbacks after the second GENERATE AC. */
public interface CompleteTransactionListener {
    void getApduData(int type, byte[] plainData, int retryTimes, byte[] cardholderName, int cardholderNameLen);
    void transResult(int resultCode, int errcode);
    void uiEvent(int uiEventId, byte[] data);
    void voiceReferrals();
}
