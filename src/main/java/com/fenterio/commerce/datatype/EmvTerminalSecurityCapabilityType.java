package com.fenterio.commerce.datatype;

import java.util.EnumSet;
import java.util.Set;

/**
 * Security capabilities, the third byte of the EMV terminal capabilities (tag 9F33).
 */
public enum EmvTerminalSecurityCapabilityType {
    STATIC_DATA_AUTHENTICATION(0x80),
    DYNAMIC_DATA_AUTHENTICATION(0x40),
    CARD_CAPTURE(0x20),
    COMBINED_DDA_AND_APPLICATION_CRYPTOGRAM(0x08);

    private final int bitValue;

    EmvTerminalSecurityCapabilityType(int bitValue) {
        this.bitValue = bitValue;
    }

    public Integer getBitValue() {
        return bitValue;
    }

    /** The types whose bit is set in the given byte. */
    public static Set<EmvTerminalSecurityCapabilityType> getTypesForHexValue(byte value) {
        Set<EmvTerminalSecurityCapabilityType> types = EnumSet.noneOf(EmvTerminalSecurityCapabilityType.class);
        for (EmvTerminalSecurityCapabilityType t : values()) {
            if ((value & t.bitValue) != 0) {
                types.add(t);
            }
        }
        return types;
    }
}
