package com.fenterio.commerce;

public enum ECLEncryptionMethod { //GEN
    DUKPT, MASTER_SESSION, UNKNOWN;
}
