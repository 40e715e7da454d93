package com.fenterio.terminal.ingenico.dto;

public class IngenicoPinSessionKeyLoadRequest {
    private String sessionKey;
    public String getSessionKey() { return sessionKey; }
    public IngenicoPinSessionKeyLoadRequest(Object object0) { }
}
