package com.fenterio.commerce.datatype;

import java.util.Set;

public class EmvTerminalCardInputCapabilityType {
    public static Set<EmvTerminalCardInputCapabilityType> getTypesForHexValue(byte p0) { return null; } //GEN??
    private Object bitValue;
    public Object getBitValue() { return bitValue; } //GEN??
}
