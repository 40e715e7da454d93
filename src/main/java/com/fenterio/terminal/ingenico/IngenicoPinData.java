package com.fenterio.terminal.ingenico;

public class IngenicoPinData {
    private IngenicoPinEntryEncryptionMethod encryptionMethod;
    public void setEncryptionMethod(IngenicoPinEntryEncryptionMethod ingenicoPinEntryEncryptionMethod) { this.encryptionMethod = ingenicoPinEntryEncryptionMethod; }
    private String ksn;
    public void setKsn(String ksn) { this.ksn = ksn; }
    private String pinData;
    public void setPinData(String pinData) { this.pinData = pinData; }
    public String getKsn() { return ksn; }
    public String getPinData() { return pinData; }
    public IngenicoPinEntryEncryptionMethod getEncryptionMethod() { return encryptionMethod; }
}
