package com.fenterio.commerce.datatype;

/**
 * What kinds of card reading the terminal is capable of, with the gateway's code for it.
 */
public enum ECLPosEntryCapability {
    EMV_CHIP_DUAL_INTERFACE("05");

    private final String code;

    ECLPosEntryCapability(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
