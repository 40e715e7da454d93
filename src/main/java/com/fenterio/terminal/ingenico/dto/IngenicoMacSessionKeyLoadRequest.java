package com.fenterio.terminal.ingenico.dto;

public class IngenicoMacSessionKeyLoadRequest {
    private String sessionKey;
    public String getSessionKey() { return sessionKey; }
    public IngenicoMacSessionKeyLoadRequest(String string0) { }
}
