package com.fenterio.commerce.datatype;

import java.util.Set;

public enum EmvTerminalCvmCapabilityType {
    ENCIPHERED_PIN_VERIFICATION_ONLINE;
    public static Set<EmvTerminalCvmCapabilityType> getTypesForHexValue(byte p0) { return null; } //GEN??
    private Object bitValue;
    public Object getBitValue() { return bitValue; } //GEN??
}
