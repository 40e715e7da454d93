package com.fenterio.commerce;

/**
 * Processor response codes.
 */
enum ResponseCode {
    /** No value. */
    UNSET(null),

    /** Unknown. */
    UNKNOWN("UNK"),

    /** The default approval. */
    DEFAULT_APPROVAL("00"),

    /** The default decline. */
    DEFAULT_DECLINE("05"),

    /** The card usage count was exceeded. */
    CARD_USAGE_EXCEEDED_COUNT("65");

    /** The code. */
    private final String code;

    /**
     * Instantiates a new response code.
     *
     * @param code the code
     */
    private ResponseCode(final String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        // For UNSET this returns null.
        return this.code;
    }

    /**
     * Resolve the response code from the code string.
     *
     * @param code the code
     * @return the response code
     */
    public static ResponseCode fromCode(final String code) {
        // Null or blank input gives UNSET. Matching ignores case but does not trim, so "unk" gives
        // UNKNOWN and " 00" also gives UNKNOWN. UNSET's null code never matches in the loop.
        if (code == null || code.trim().isEmpty()) {
            return UNSET;
        }
        for (final ResponseCode value: ResponseCode.values()) {
            if (code.equalsIgnoreCase(value.code)) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
