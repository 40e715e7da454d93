package com.epson.epos2.barcodescanner;

/** Stand-in for the Epson ePOS2 SDK's barcode scanner behind a printer (no registry serves the SDK). */
public class BarcodeScanner {
}
