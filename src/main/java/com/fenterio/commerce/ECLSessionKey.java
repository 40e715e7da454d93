package com.fenterio.commerce;

public class ECLSessionKey {
    private boolean sessionKeyType;
    public boolean getSessionKeyType() { return sessionKeyType; }
    private Object sessionKey;
    public Object getSessionKey() { return sessionKey; } //GEN??
}
