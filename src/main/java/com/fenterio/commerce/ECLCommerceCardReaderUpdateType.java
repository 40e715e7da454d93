package com.fenterio.commerce;

public enum ECLCommerceCardReaderUpdateType { //GEN
    BOTH, FENTERIO, FIRMWARE;
}
