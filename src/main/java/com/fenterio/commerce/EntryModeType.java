package com.fenterio.commerce;

/**
 * The gateway's names for how a card was entered.
 */
enum EntryModeType {
    KEYED, SWIPED, CHIP, CONTACTLESS;

    /** Case-insensitive; an unknown or null name throws IllegalArgumentException. */
    static EntryModeType fromString(String value) {
        if (value == null) {
            throw new IllegalArgumentException("no entry mode");
        }
        return valueOf(value.trim().toUpperCase(java.util.Locale.ROOT));
    }
}
