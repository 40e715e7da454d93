package com.fenterio.commerce.datatype;

/**
 * Encryption of the network link to a card reader.
 */
public enum ECLEncryptionScheme {
    NONE, TLS_12
}
