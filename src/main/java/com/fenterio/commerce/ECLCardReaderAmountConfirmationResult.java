package com.fenterio.commerce;

/**
 * The cardholder's answer when the reader asked to confirm an amount.
 */
public enum ECLCardReaderAmountConfirmationResult {
    CONFIRMED, REJECTED
}
