package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkChoice;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkPreferences;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** The settings an RBA reader is configured with, and those read back from it. */
public class IngenicoTerminalConfiguration {
    private ECLLanguageCode defaultLanguageCode;
    private ECLLanguageCode currentLanguageCode;
    private ECLCountryCode countryCode;
    private ECLCurrencyCode currencyCode;
    private final Map<ECLCardBrand, ECLDebitNetworkChoice> debitNetworkPreferences = new EnumMap<>(ECLCardBrand.class);
    private String emvKeyDate;
    private String cardReaderDailyRebootTime;
    private long timeDiffMillis;
    private List<ECLLanguageCode> supportedLanguages = new ArrayList<>();
    private int supportedLanguagesCount;

    public IngenicoTerminalConfiguration() {
    }

    public IngenicoTerminalConfiguration(ECLLanguageCode defaultLanguageCode, ECLLanguageCode currentLanguageCode,
                                         ECLCountryCode countryCode, ECLCurrencyCode currencyCode,
                                         ECLDebitNetworkPreferences debitNetworkPreferences) {
        this.defaultLanguageCode = defaultLanguageCode;
        this.currentLanguageCode = currentLanguageCode;
        this.countryCode = countryCode;
        this.currencyCode = currencyCode;
        if (debitNetworkPreferences != null) {
            for (ECLCardBrand brand : ECLCardBrand.values()) {
                ECLDebitNetworkChoice choice = debitNetworkPreferences.getPreference(brand);
                if (choice != ECLDebitNetworkChoice.UNSET) {
                    this.debitNetworkPreferences.put(brand, choice);
                }
            }
        }
    }

    /** A copy; a null source gives an empty configuration. */
    public IngenicoTerminalConfiguration(IngenicoTerminalConfiguration other) {
        if (other != null) {
            this.defaultLanguageCode = other.defaultLanguageCode;
            this.currentLanguageCode = other.currentLanguageCode;
            this.countryCode = other.countryCode;
            this.currencyCode = other.currencyCode;
            this.debitNetworkPreferences.putAll(other.debitNetworkPreferences);
            this.emvKeyDate = other.emvKeyDate;
            this.cardReaderDailyRebootTime = other.cardReaderDailyRebootTime;
            this.timeDiffMillis = other.timeDiffMillis;
            this.supportedLanguages = new ArrayList<>(other.supportedLanguages);
            this.supportedLanguagesCount = other.supportedLanguagesCount;
        }
    }

    public ECLLanguageCode getDefaultLanguageCode() { return defaultLanguageCode; }

    public void setDefaultLanguageCode(ECLLanguageCode code) { this.defaultLanguageCode = code; }

    public ECLLanguageCode getCurrentLanguageCode() { return currentLanguageCode; }

    public void setCurrentLanguageCode(ECLLanguageCode code) { this.currentLanguageCode = code; }

    public ECLCountryCode getCountryCode() { return countryCode; }

    public ECLCurrencyCode getCurrencyCode() { return currencyCode; }

    public void setDebitNetworkPreference(ECLCardBrand brand, ECLDebitNetworkChoice choice) {
        debitNetworkPreferences.put(brand, choice);
    }

    /** The choice for a brand, or UNSET when none was given. */
    public ECLDebitNetworkChoice getDebitNetworkPreference(ECLCardBrand brand) {
        ECLDebitNetworkChoice choice = debitNetworkPreferences.get(brand);
        return choice != null ? choice : ECLDebitNetworkChoice.UNSET;
    }

    public String getEmvKeyDate() { return emvKeyDate; }

    public void setEmvKeyDate(String emvKeyDate) { this.emvKeyDate = emvKeyDate; }

    public String getCardReaderDailyRebootTime() { return cardReaderDailyRebootTime; }

    public void setCardReaderDailyRebootTime(String time) { this.cardReaderDailyRebootTime = time; }

    public long getTimeDiffMillis() { return timeDiffMillis; }

    public void setTimeDiffMillis(long timeDiffMillis) { this.timeDiffMillis = timeDiffMillis; }

    public List<ECLLanguageCode> getSupportedLanguages() { return supportedLanguages; }

    public int getSupportedLanguagesCount() { return supportedLanguagesCount; }

    public void setSupportedLanguages(List<ECLLanguageCode> languages, int count) {
        this.supportedLanguages = languages != null ? new ArrayList<>(languages) : new ArrayList<>();
        this.supportedLanguagesCount = count;
    }
}
