package com.fenterio.terminal.ingenico.dto;

public class IngenicoMacValueVerificationRequest {
    private String originalMacValue;
    public String getOriginalMacValue() { return originalMacValue; } //GEN??
    private int macKeyIndex;
    public int getMacKeyIndex() { return macKeyIndex; } //GEN??
    private Object sessionKey;
    public Object getSessionKey() { return sessionKey; } //GEN??
    private Object macData;
    public Object getMacData() { return macData; } //GEN??
    private Object dataPreEncoded;
    public Object isDataPreEncoded() { return dataPreEncoded; } //GEN??
    public IngenicoMacValueVerificationRequest(int p0, String string1, String string2, boolean p3, String string4) { } //GEN
}
