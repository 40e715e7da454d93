package com.fenterio.commerce.datatype;

/**
 * Extra settings for a network connection to a card reader.
 */
public enum ECLConnectionParameter {
    SSL_CLIENT_CERTIFICATE_FILE, SSL_CLIENT_CERTIFICATE_KEY_FILE, SSL_SECURE_PROTOCOL
}
