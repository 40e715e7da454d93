package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import java.util.Set;

public class IngenicoTlvData {
    private ECLLanguageInformation transactionLanguage;
    public ECLLanguageInformation getTransactionLanguage() { return transactionLanguage; }
    public String getNonEmvTagHexValueAsString(String string0) { return null; } //GEN
    public String getEmvTagValue(String string0) { return null; } //GEN
    private Set<String> emvTags;
    public Set<String> getEmvTags() { return emvTags; }
    private boolean encryptionKsn;
    public boolean getEncryptionKsn() { return encryptionKsn; }
    private boolean trackAllEncrypted;
    public boolean getTrackAllEncrypted() { return trackAllEncrypted; }
    private boolean encryptedPinBlockKsn;
    public boolean getEncryptedPinBlockKsn() { return encryptedPinBlockKsn; }
    private boolean encryptedPinBlock;
    public boolean getEncryptedPinBlock() { return encryptedPinBlock; }
    private String emvKeyDate;
    public String getEmvKeyDate() { return emvKeyDate; }
    public void setEmvKeyDate(String string0) { this.emvKeyDate = string0; }
    public void putNonEmvTagValue(String string0, String string1) { } //GEN
    public void putEmvTagValue(String string0, String string1) { } //GEN
    private String nonEmvTags;
    public String getNonEmvTags() { return nonEmvTags; } //GEN??
    public String getNonEmvTagValue(String string0) { return null; } //GEN
    public void removeEmvTagValue(String string0) { } //GEN
    private IngenicoAccountType interacCardAccountType;
    public IngenicoAccountType getInteracCardAccountType() { return interacCardAccountType; } //GEN??
    public void setEncryptionKsn(boolean p0) { this.encryptionKsn = p0; }
    public void setTrackAllEncrypted(boolean p0) { this.trackAllEncrypted = p0; }
    public void setEncryptedPinBlockKsn(boolean p0) { this.encryptedPinBlockKsn = p0; }
    public void setEncryptedPinBlock(boolean p0) { this.encryptedPinBlock = p0; }
}
