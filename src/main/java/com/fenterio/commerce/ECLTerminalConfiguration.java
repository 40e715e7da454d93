package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkPreferences;
import com.fenterio.commerce.datatype.ECLLanguageInformation;

/**
 * The terminal settings an account receives from the gateway: language, country, currency and debit
 * network preferences. A language or debit preference set by the application overrides the one
 * received.
 */
public class ECLTerminalConfiguration {
    private ECLLanguageInformation language;
    private ECLCountryCode countryCode;
    private ECLCurrencyCode currencyCode;
    private ECLDebitNetworkPreferences debitNetworkPreferences;
    private ECLLanguageInformation overriddenLanguage;
    private ECLDebitNetworkPreferences overriddenDebitNetworkPreferences;

    public ECLTerminalConfiguration() {
    }

    public ECLTerminalConfiguration(ECLLanguageInformation language, ECLCountryCode countryCode,
                                    ECLCurrencyCode currencyCode, ECLDebitNetworkPreferences debitNetworkPreferences) {
        this.language = language;
        this.countryCode = countryCode;
        this.currencyCode = currencyCode;
        this.debitNetworkPreferences = debitNetworkPreferences;
    }

    public ECLCountryCode getCountryCode() { return countryCode; }

    public ECLCurrencyCode getCurrencyCode() { return currencyCode; }

    /** The overriding language when one is set, otherwise the configured one. */
    public ECLLanguageInformation getLanguage() {
        return overriddenLanguage != null ? overriddenLanguage : language;
    }

    /** The overriding preferences when set, otherwise the configured ones. */
    public ECLDebitNetworkPreferences getDebitNetworkPreferences() {
        return overriddenDebitNetworkPreferences != null ? overriddenDebitNetworkPreferences : debitNetworkPreferences;
    }

    public void overrideDefaultLanguage(ECLLanguageInformation language) {
        this.overriddenLanguage = language;
    }

    public void overrideDebitNetworkPreferences(ECLDebitNetworkPreferences preferences) {
        this.overriddenDebitNetworkPreferences = preferences;
    }

    public ECLLanguageInformation getOverriddenLanguage() { return overriddenLanguage; }

    public ECLDebitNetworkPreferences getOverriddenDebitNetworkPreferences() { return overriddenDebitNetworkPreferences; }
}
