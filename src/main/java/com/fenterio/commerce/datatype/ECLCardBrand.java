package com.fenterio.commerce.datatype;

public enum ECLCardBrand { //GEN
    DISCOVER, MASTERCARD, VISA;
}
