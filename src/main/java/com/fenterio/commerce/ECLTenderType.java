package com.fenterio.commerce;

public enum ECLTenderType {
    CARD, CASH, ELECTRONICCHECK, UNKNOWN;
}
