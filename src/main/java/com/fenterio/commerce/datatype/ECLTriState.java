package com.fenterio.commerce.datatype;

public enum ECLTriState { //GEN
    NO, UNKNOWN, YES;
}
