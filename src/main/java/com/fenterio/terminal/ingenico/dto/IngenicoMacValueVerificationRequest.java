package com.fenterio.terminal.ingenico.dto;

public class IngenicoMacValueVerificationRequest {
    private String originalMacValue;
    public String getOriginalMacValue() { return originalMacValue; }
    private int macKeyIndex;
    public int getMacKeyIndex() { return macKeyIndex; }
    private String sessionKey;
    public String getSessionKey() { return sessionKey; }
    private String macData;
    public String getMacData() { return macData; }
    private boolean dataPreEncoded;
    public boolean isDataPreEncoded() { return dataPreEncoded; }
    public IngenicoMacValueVerificationRequest(int p0, String string1, String string2, boolean p3, String string4) { }
}
