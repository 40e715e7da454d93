package com.epson.epos2.printer;

/** Stand-in for the Epson ePOS2 SDK's print-result callback (no registry serves the SDK). */
public interface ReceiveListener {
    void onPtrReceive(Printer printerObj, int code, PrinterStatusInfo status, String printJobId);
}
