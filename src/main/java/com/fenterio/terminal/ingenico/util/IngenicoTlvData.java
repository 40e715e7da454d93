package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import java.util.Set;

public class IngenicoTlvData {
    private ECLLanguageInformation transactionLanguage;
    public ECLLanguageInformation getTransactionLanguage() { return transactionLanguage; }
    public String getNonEmvTagHexValueAsString(String string0) { return null; }
    public String getEmvTagValue(String string0) { return null; }
    private Set<String> emvTags;
    public Set<String> getEmvTags() { return emvTags; }
    private String encryptionKsn;
    public String getEncryptionKsn() { return encryptionKsn; }
    private String trackAllEncrypted;
    public String getTrackAllEncrypted() { return trackAllEncrypted; }
    private String encryptedPinBlockKsn;
    public String getEncryptedPinBlockKsn() { return encryptedPinBlockKsn; }
    private String encryptedPinBlock;
    public String getEncryptedPinBlock() { return encryptedPinBlock; }
    private String emvKeyDate;
    public String getEmvKeyDate() { return emvKeyDate; }
    public void setEmvKeyDate(String emvKeyDate) { this.emvKeyDate = emvKeyDate; }
    public void putNonEmvTagValue(String string0, String string1) { }
    public void putEmvTagValue(String string0, String string1) { }
    private java.util.Set<String> nonEmvTags;
    public java.util.Set<String> getNonEmvTags() { return nonEmvTags; }
    public String getNonEmvTagValue(String string0) { return null; }
    public void removeEmvTagValue(String string0) { }
    private IngenicoAccountType interacCardAccountType;
    public IngenicoAccountType getInteracCardAccountType() { return interacCardAccountType; }
    public void setEncryptionKsn(String encryptionKsn) { this.encryptionKsn = encryptionKsn; }
    public void setTrackAllEncrypted(String trackAllEncrypted) { this.trackAllEncrypted = trackAllEncrypted; }
    public void setEncryptedPinBlockKsn(String encryptedPinBlockKsn) { this.encryptedPinBlockKsn = encryptedPinBlockKsn; }
    public void setEncryptedPinBlock(String encryptedPinBlock) { this.encryptedPinBlock = encryptedPinBlock; }
}
