package com.ingenico.rba_sdk;

/** Stand-in for com.ingenico.rba_sdk.ATTRIBUTE_ID (device SDK that no registry serves): the members this project calls. */
public enum ATTRIBUTE_ID {
    SSL_LOCAL_CERTIFICATE_FILE, SSL_PRIVATE_KEY_FILE, SSL_SECURE_PROTOCOL;
}
