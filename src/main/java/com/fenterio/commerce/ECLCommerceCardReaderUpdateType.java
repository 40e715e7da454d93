package com.fenterio.commerce;

public enum ECLCommerceCardReaderUpdateType {
    BOTH, FENTERIO, FIRMWARE;
}
