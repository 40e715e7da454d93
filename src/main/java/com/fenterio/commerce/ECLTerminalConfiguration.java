package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkPreferences;
import com.fenterio.commerce.datatype.ECLLanguageInformation;

public class ECLTerminalConfiguration {
    private ECLCountryCode countryCode;
    public ECLCountryCode getCountryCode() { return countryCode; }
    private ECLCurrencyCode currencyCode;
    public ECLCurrencyCode getCurrencyCode() { return currencyCode; } //GEN??
    private ECLLanguageInformation language;
    public ECLLanguageInformation getLanguage() { return language; }
    public void overrideDefaultLanguage(ECLLanguageInformation eCLLanguageInformation) { } //GEN
    public void overrideDebitNetworkPreferences(ECLDebitNetworkPreferences eCLDebitNetworkPreferences) { } //GEN
    private ECLLanguageInformation overriddenLanguage;
    public ECLLanguageInformation getOverriddenLanguage() { return overriddenLanguage; } //GEN??
    private ECLDebitNetworkPreferences overriddenDebitNetworkPreferences;
    public ECLDebitNetworkPreferences getOverriddenDebitNetworkPreferences() { return overriddenDebitNetworkPreferences; } //GEN??
    private Object debitNetworkPreferences;
    public Object getDebitNetworkPreferences() { return debitNetworkPreferences; } //GEN??
    public ECLTerminalConfiguration(ECLLanguageInformation eCLLanguageInformation, ECLCountryCode eCLCountryCode, ECLCurrencyCode eCLCurrencyCode, ECLDebitNetworkPreferences eCLDebitNetworkPreferences) { } //GEN
    public ECLTerminalConfiguration() { } //GEN
}
