package com.fenterio.terminal.ingenico.dto;

public class IngenicoMacSessionKeyLoadRequest {
    private Object sessionKey;
    public Object getSessionKey() { return sessionKey; } //GEN??
    public IngenicoMacSessionKeyLoadRequest(String string0) { } //GEN
}
