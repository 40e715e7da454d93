/*
 * Names barcode symbologies and turns a numeric format ID into one of them.
 */
package com.mirefen.hardware.scanner.models

enum class ScanType {
    QR_CODE,
    CODE128,
    CODE39,
    EAN13,
    PDF417,
    DATA_MATRIX,
    UPC_A,
    UNKNOWN;

    companion object {
        /**
         * Maps IDs 1 to 6 to a symbology; any other value, such as 0 or 7, gives UNKNOWN instead
         * of throwing.
         */
        fun fromId(id: Int): ScanType =
            when (id) {
                6 -> QR_CODE
                1 -> CODE128
                2 -> CODE39
                3 -> EAN13
                4 -> PDF417
                5 -> DATA_MATRIX
                else -> UNKNOWN
            }
    }
}
