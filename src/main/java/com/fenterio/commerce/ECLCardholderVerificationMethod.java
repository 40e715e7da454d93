package com.fenterio.commerce;

public enum ECLCardholderVerificationMethod { //GEN
    FAILED, NO_CVM_REQUIRED, PIN, PIN_AND_SIGNATURE, SIGNATURE, UNKNOWN;
}
