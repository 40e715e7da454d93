package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoPinEntryEncryptionMethod;

public class IngenicoPinEntryResponse {
    private IngenicoPinEntryEncryptionMethod encryptionMethod;
    public void setEncryptionMethod(IngenicoPinEntryEncryptionMethod ingenicoPinEntryEncryptionMethod) { this.encryptionMethod = ingenicoPinEntryEncryptionMethod; }
    private String ksn;
    public void setKsn(String ksn) { this.ksn = ksn; }
    private String pinData;
    public void setPinData(String pinData) { this.pinData = pinData; }
    public IngenicoPinEntryEncryptionMethod getEncryptionMethod() { return encryptionMethod; }
    public String getPinData() { return pinData; }
    public String getKsn() { return ksn; }
}
