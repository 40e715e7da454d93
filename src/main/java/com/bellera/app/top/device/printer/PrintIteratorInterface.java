/*
 * Callback pair that reports whether an iteration step ran or failed.
 */
package com.bellera.app.top.device.printer;

public interface PrintIteratorInterface {
    void onIteratorExecuted();
    void onIterationFailed();
}
