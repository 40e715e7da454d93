package com.printer.poslibrary.enumerate;

/**
 * QR error-correction levels as plain constants with no codes attached.
 */
public enum QrcodeEccLevel {
    L,
    M,
    Q,
    H
}
