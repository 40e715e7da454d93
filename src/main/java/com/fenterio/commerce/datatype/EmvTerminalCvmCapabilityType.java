package com.fenterio.commerce.datatype;

import java.util.EnumSet;
import java.util.Set;

/**
 * Cardholder verification capabilities, the second byte of the EMV terminal capabilities (tag 9F33).
 */
public enum EmvTerminalCvmCapabilityType {
    PLAINTEXT_PIN_FOR_ICC_VERIFICATION(0x80),
    ENCIPHERED_PIN_VERIFICATION_ONLINE(0x40),
    SIGNATURE(0x20),
    ENCIPHERED_PIN_FOR_OFFLINE_VERIFICATION(0x10),
    NO_CVM_REQUIRED(0x08);

    private final int bitValue;

    EmvTerminalCvmCapabilityType(int bitValue) {
        this.bitValue = bitValue;
    }

    public Integer getBitValue() {
        return bitValue;
    }

    /** The types whose bit is set in the given byte. */
    public static Set<EmvTerminalCvmCapabilityType> getTypesForHexValue(byte value) {
        Set<EmvTerminalCvmCapabilityType> types = EnumSet.noneOf(EmvTerminalCvmCapabilityType.class);
        for (EmvTerminalCvmCapabilityType t : values()) {
            if ((value & t.bitValue) != 0) {
                types.add(t);
            }
        }
        return types;
    }
}
