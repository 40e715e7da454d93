package com.fenterio.commerce;

public class ECLMacValueData {

    public enum MacType {
        CANADA;
    }
    private Object macValue;
    public Object getMacValue() { return macValue; } //GEN??
    public ECLMacValueData(MacType macType, ECCSensitiveData eCCSensitiveData) { } //GEN
}
