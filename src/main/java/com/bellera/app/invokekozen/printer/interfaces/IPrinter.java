package com.bellera.app.invokekozen.printer.interfaces;

/**
 * Outcome of a print on the device printer; status is the printer error code.
 */
public interface IPrinter {

    void onPrintDone();

    void onPrintFailed(int status);
}
