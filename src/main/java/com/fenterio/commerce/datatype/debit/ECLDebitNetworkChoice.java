package com.fenterio.commerce.datatype.debit;

public enum ECLDebitNetworkChoice {
    GLOBAL_NETWORK, NO_PREFERENCE, UNSET, US_COMMON_DEBIT;
    public static ECLDebitNetworkChoice fromString(String string0) { return null; } //GEN
}
