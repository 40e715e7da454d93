package com.printer.poslibrary.enumerate;

/**
 * Barcode types
 */
public enum BarcodeType {
    /**
     * UPC-A Barcode
     */
    UPC_A,
    /**
     * UPC-E Barcode
     */
    UPC_E,
    /**
     * EAN 13 Barcode
     */
    EAN13,

    /**
     * EAN 14 Barcode
     */
    EAN14,

    /**
     * EAN 8 Bar CODE
     */
    EAN8,
    /**
     * Code 39 Barcode
     */
    CODE39,

    /**
     * ITF Barcode */
    ITF,

    /**
     * Codabar Barcode
     */
    CODABAR,

    /**
     * Code 93 Bar Code
     */
    CODE93,
    /**
     * Code 128 Bar Code
     */
    CODE128,

    /**
     * GS1 Databar Barcode
     */
    GS1,
    /**
     * QR Code
     */
    QR_CODE;
}
