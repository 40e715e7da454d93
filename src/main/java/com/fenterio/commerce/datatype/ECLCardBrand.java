package com.fenterio.commerce.datatype;

public enum ECLCardBrand {
    DISCOVER, MASTERCARD, VISA;
}
