package com.fenterio.commerce.datatype;

public enum ECLSessionKeyType {
    CANADA_MAC, CANADA_PIN;
}
