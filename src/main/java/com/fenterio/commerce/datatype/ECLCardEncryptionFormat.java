package com.fenterio.commerce.datatype;

public enum ECLCardEncryptionFormat {
    INGENICO_GENERIC_TDES, NONE;
}
