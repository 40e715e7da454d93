package com.fenterio.commerce.datatype.debit;

import com.fenterio.commerce.datatype.ECLCardBrand;

public class ECLDebitNetworkPreferences {
    public void setPreference(ECLCardBrand eCLCardBrand, ECLDebitNetworkChoice eCLDebitNetworkChoice) { } //GEN
}
