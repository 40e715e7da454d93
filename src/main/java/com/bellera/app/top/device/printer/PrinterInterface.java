/*
 * Listener for print lifecycle events: started, done, failed with a numeric code, and processing.
 */
package com.bellera.app.top.device.printer;

public interface PrinterInterface {
    void onPrintingStarted();

    void onPrintDone();

    void onPrintFailed(int errorMessage);
    void onPrintProcessing();

}
