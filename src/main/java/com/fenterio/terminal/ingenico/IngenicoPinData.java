package com.fenterio.terminal.ingenico;

public class IngenicoPinData {
    private IngenicoPinEntryEncryptionMethod encryptionMethod;
    public void setEncryptionMethod(IngenicoPinEntryEncryptionMethod ingenicoPinEntryEncryptionMethod) { this.encryptionMethod = ingenicoPinEntryEncryptionMethod; }
    private String ksn;
    public void setKsn(String string0) { this.ksn = string0; }
    private String pinData;
    public void setPinData(String string0) { this.pinData = string0; }
    public String getKsn() { return ksn; }
    public String getPinData() { return pinData; }
    public IngenicoPinEntryEncryptionMethod getEncryptionMethod() { return encryptionMethod; }
}
