package com.fenterio.commerce;

public enum ECLCardReaderOption { //GEN
    GRATUITY, SIGNATURE;
}
