package com.fenterio.terminal.ingenico.dto;

public class IngenicoSessionKeysLoadRequest {
    private String macSessionKey;
    public String getMacSessionKey() { return macSessionKey; }
    private Object pinSessionKey;
    public Object getPinSessionKey() { return pinSessionKey; }
    public IngenicoSessionKeysLoadRequest(String string0, String string1) { }
}
