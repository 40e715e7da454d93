package com.fenterio.commerce;

public enum ECLReceiptOutputType {
    EMAIL, FILE, PRINTER, SMS;
}
