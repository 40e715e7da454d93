package com.fenterio.commerce.datatype;

public enum ECLTriState {
    NO, UNKNOWN, YES;
}
