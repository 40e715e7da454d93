/*
 * Callbacks for start, text messages, card account, name and signature bytes, and end.
 */
package com.jalvonor.valorvp500sdk;

public interface TransactionCallback {
    void onStart();
    void onMessage(String message);
    void onData(String accountNo, String nameOnCard, byte[] signatureData);
    void onEnd();
}
