package com.fenterio.commerce;

public enum ECLEncryptionMethod {
    DUKPT, MASTER_SESSION, UNKNOWN;
}
