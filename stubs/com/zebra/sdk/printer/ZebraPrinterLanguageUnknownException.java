package com.zebra.sdk.printer;

/** Stand-in for the Zebra Link-OS SDK's error for a printer of unknown language (no registry serves the SDK). */
public class ZebraPrinterLanguageUnknownException extends Exception {
    public ZebraPrinterLanguageUnknownException(String message) {
        super(message);
    }
}
