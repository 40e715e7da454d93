package com.fenterio.commerce;

public enum ECLCardType { //GEN
    CREDIT, DEBIT, UNKNOWN;
}
