package com.fenterio.commerce;

public enum ECLCardholderVerificationMethod {
    FAILED, NO_CVM_REQUIRED, PIN, PIN_AND_SIGNATURE, SIGNATURE, UNKNOWN;
}
