package com.fenterio.commerce.datatype;

/**
 * How the card was read, as the EMV POS entry mode (tag 9F39) gives it.
 */
public enum ECLPosEntryMode {
    NO_MATCH(""),
    MANUAL_ENTRY_PRESENCE_UNKNOWN("01"),
    EMV_CHIP_WITH_CVV_OR_ICVV("05"),
    EMV_CHIP_PROXIMITY("07"),
    EMV_CHIP_MSR_FALLBACK("80"),
    SWIPED("90"),
    MSD_PROXIMITY("91");

    private final String code;

    ECLPosEntryMode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The mode for a two-digit 9F39 value; unknown or blank values give NO_MATCH. */
    public static ECLPosEntryMode fromCode(String code) {
        if (code != null) {
            for (ECLPosEntryMode mode : values()) {
                if (!mode.code.isEmpty() && mode.code.equals(code.trim())) {
                    return mode;
                }
            }
        }
        return NO_MATCH;
    }
}
