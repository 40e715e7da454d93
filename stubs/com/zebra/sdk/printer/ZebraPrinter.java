package com.zebra.sdk.printer;

/** Stand-in for the Zebra Link-OS SDK's printer (no registry serves the SDK). */
public interface ZebraPrinter {
    PrinterLanguage getPrinterControlLanguage();
}
