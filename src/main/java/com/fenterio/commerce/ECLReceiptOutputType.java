package com.fenterio.commerce;

public enum ECLReceiptOutputType { //GEN
    EMAIL, FILE, PRINTER, SMS;
}
