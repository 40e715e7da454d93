package com.fenterio.commerce.datatype;

public enum ECLTransactionProcessingResponseFlag {
    AUTH_REQUEST_MAC_VALIDATION_FAILED;
}
