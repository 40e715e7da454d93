/*
 * Receives the outcome of a hash attempt: the hex string, or failure.
 */
package com.bellera.app.top.business.crypto;

public interface HashingListener {
    void onHashGenerated(String hash);

    void onHashGenerateFailed();
}
