package com.fenterio.commerce.datatype;

public enum ECLCardEncryptionFormat { //GEN
    INGENICO_GENERIC_TDES, NONE;
}
