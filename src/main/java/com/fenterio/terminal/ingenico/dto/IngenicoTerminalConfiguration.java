package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkChoice;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import java.util.List;

public class IngenicoTerminalConfiguration {
    private String emvKeyDate;
    public String getEmvKeyDate() { return emvKeyDate; }
    public void setEmvKeyDate(String string0) { this.emvKeyDate = string0; }
    private ECLCountryCode countryCode;
    public ECLCountryCode getCountryCode() { return countryCode; }
    public void setDebitNetworkPreference(ECLCardBrand eCLCardBrand, ECLDebitNetworkChoice eCLDebitNetworkChoice) { } //GEN
    public void setSupportedLanguages(List<ECLLanguageCode> list, int p1) { } //GEN
    private String cardReaderDailyRebootTime;
    public void setCardReaderDailyRebootTime(String string0) { this.cardReaderDailyRebootTime = string0; }
    private long timeDiffMillis;
    public void setTimeDiffMillis(long p0) { this.timeDiffMillis = p0; }
    public long getTimeDiffMillis() { return timeDiffMillis; }
    public String getCardReaderDailyRebootTime() { return cardReaderDailyRebootTime; }
    private int supportedLanguagesCount;
    public int getSupportedLanguagesCount() { return supportedLanguagesCount; }
    private ECLLanguageCode defaultLanguageCode;
    public ECLLanguageCode getDefaultLanguageCode() { return defaultLanguageCode; }
    public void setDefaultLanguageCode(ECLLanguageCode eCLLanguageCode) { this.defaultLanguageCode = eCLLanguageCode; }
    private ECLLanguageCode currentLanguageCode;
    public ECLLanguageCode getCurrentLanguageCode() { return currentLanguageCode; }
    public void setCurrentLanguageCode(ECLLanguageCode eCLLanguageCode) { this.currentLanguageCode = eCLLanguageCode; }
    private List<ECLLanguageCode> supportedLanguages;
    public List<ECLLanguageCode> getSupportedLanguages() { return supportedLanguages; } //GEN??
    public ECLDebitNetworkChoice getDebitNetworkPreference(ECLCardBrand eCLCardBrand) { return null; } //GEN
    public IngenicoTerminalConfiguration(ECLLanguageCode eCLLanguageCode, ECLLanguageCode eCLLanguageCode1, ECLCountryCode eCLCountryCode, ECLCurrencyCode eCLCurrencyCode, Object object4) { } //GEN
    public IngenicoTerminalConfiguration(IngenicoTerminalConfiguration ingenicoTerminalConfiguration) { } //GEN
}
