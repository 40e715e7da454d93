package com.fenterio.commerce;

public enum ECLCardType {
    CREDIT, DEBIT, UNKNOWN;
}
