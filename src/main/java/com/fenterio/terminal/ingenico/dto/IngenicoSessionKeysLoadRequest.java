package com.fenterio.terminal.ingenico.dto;

public class IngenicoSessionKeysLoadRequest {
    private String macSessionKey;
    public String getMacSessionKey() { return macSessionKey; } //GEN??
    private Object pinSessionKey;
    public Object getPinSessionKey() { return pinSessionKey; } //GEN??
    public IngenicoSessionKeysLoadRequest(String string0, String string1) { } //GEN
}
