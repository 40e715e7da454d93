package com.fenterio.commerce;

public enum ECLTenderType { //GEN
    CARD, CASH, ELECTRONICCHECK, UNKNOWN;
}
