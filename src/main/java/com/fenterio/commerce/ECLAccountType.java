package com.fenterio.commerce;

public enum ECLAccountType {
    CHECKING, SAVINGS, UNKNOWN, UNSET;
}
