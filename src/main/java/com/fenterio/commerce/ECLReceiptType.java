package com.fenterio.commerce;

/**
 * Whether a receipt is for the transaction just run or for one found in history.
 */
public enum ECLReceiptType {
    TRANSACTION, HISTORICAL
}
