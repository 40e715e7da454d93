package com.fenterio.commerce.datatype;

public enum ECLSessionKeyType { //GEN
    CANADA_MAC, CANADA_PIN;
}
