package com.fenterio.terminal.ingenico;

public class IngenicoPublicKeyData {
    public String getrId() { return null; }
    public String getcAPublicKeyIndex() { return null; }
    public IngenicoPublicKeyData(String string0, String string1, String string2, String string3, String string4, String string5, String string6, String string7) { }
}
