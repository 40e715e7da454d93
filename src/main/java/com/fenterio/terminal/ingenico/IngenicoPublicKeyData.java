package com.fenterio.terminal.ingenico;

public class IngenicoPublicKeyData {
    public boolean getrId() { return false; } //GEN
    public boolean getcAPublicKeyIndex() { return false; } //GEN
    public IngenicoPublicKeyData(String string0, String string1, String string2, String string3, String string4, String string5, String string6, String string7) { } //GEN
}
