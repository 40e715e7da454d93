package com.fenterio.commerce.datatype;

import java.util.EnumSet;
import java.util.Set;

/**
 * Card input capabilities, the first byte of the EMV terminal capabilities (tag 9F33).
 */
public enum EmvTerminalCardInputCapabilityType {
    MANUAL_KEY_ENTRY(0x80),
    MAGNETIC_STRIPE(0x40),
    IC_WITH_CONTACTS(0x20);

    private final int bitValue;

    EmvTerminalCardInputCapabilityType(int bitValue) {
        this.bitValue = bitValue;
    }

    public Integer getBitValue() {
        return bitValue;
    }

    /** The types whose bit is set in the given byte. */
    public static Set<EmvTerminalCardInputCapabilityType> getTypesForHexValue(byte value) {
        Set<EmvTerminalCardInputCapabilityType> types = EnumSet.noneOf(EmvTerminalCardInputCapabilityType.class);
        for (EmvTerminalCardInputCapabilityType t : values()) {
            if ((value & t.bitValue) != 0) {
                types.add(t);
            }
        }
        return types;
    }
}
