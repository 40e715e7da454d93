package com.printer.poslibrary.enumerate;

public enum BarcodeStringPosition {
    /**
     * Do not print
     */
    NONE,
    /**
     * Above the Bar Code
     */
    ABOVE_BARCODE,

    /**
     * Under the Bar Code
     */
    BELOW_BARCODE,

    /**
     * Above and Under the Bar Code
     */
    ABOVE_BELOW_BARCODE
}
