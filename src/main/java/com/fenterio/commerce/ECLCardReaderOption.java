package com.fenterio.commerce;

public enum ECLCardReaderOption {
    GRATUITY, SIGNATURE;
}
