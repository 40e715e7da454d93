package com.fenterio.commerce.datatype;

public enum ECLTransactionProcessingResponseFlag { //GEN
    AUTH_REQUEST_MAC_VALIDATION_FAILED;
}
