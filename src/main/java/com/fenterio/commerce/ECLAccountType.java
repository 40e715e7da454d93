package com.fenterio.commerce;

public enum ECLAccountType { //GEN
    CHECKING, SAVINGS, UNKNOWN, UNSET;
}
