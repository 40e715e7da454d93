package com.fenterio.commerce.datatype;

/**
 * The entry mode as the gateway's request field takes it.
 */
public enum ECLPosEntryModeE4 {
    UNKNOWN(null),
    KEYED_CARD_PRESENT("01"),
    KEYED_CARD_NOT_PRESENT("02"),
    SWIPED("03"),
    PROXIMITY("04"),
    CHIP("05"),
    CHIP_FALLBACK_SWIPED("06");

    private final String code;

    ECLPosEntryModeE4(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static boolean isKnownValue(ECLPosEntryModeE4 mode) {
        return mode != null && mode.code != null;
    }
}
