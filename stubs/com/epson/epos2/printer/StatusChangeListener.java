package com.epson.epos2.printer;

/** Stand-in for the Epson ePOS2 SDK's status-change callback (no registry serves the SDK). */
public interface StatusChangeListener {
    void onPtrStatusChange(Printer printerObj, int eventType);
}
