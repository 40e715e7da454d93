package com.fenterio.commerce.datatype;

import java.util.ArrayList;
import java.util.List;

/**
 * Languages, each with its two-letter ISO 639-1 value.
 */
public enum ECLLanguageCode {
    UNSET(""), UNKNOWN(""), ENGLISH("en"), FRENCH("fr"), SPANISH("es"), GERMAN("de"), POLISH("pl");

    private final String value;

    ECLLanguageCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** Case-insensitive two-letter lookup; null or empty gives UNSET, an unknown value UNKNOWN. */
    public static ECLLanguageCode getLanguageCodeFromString(String value) {
        if (value == null || value.trim().isEmpty()) {
            return UNSET;
        }
        for (ECLLanguageCode c : values()) {
            if (!c.value.isEmpty() && c.value.equalsIgnoreCase(value.trim())) {
                return c;
            }
        }
        return UNKNOWN;
    }

    /** Splits on the separator and looks up each part; unknown parts are left out. */
    public static List<ECLLanguageCode> getLanguageCodesFromString(String values, String separator) {
        List<ECLLanguageCode> codes = new ArrayList<>();
        if (values == null) {
            return codes;
        }
        for (String part : values.split(java.util.regex.Pattern.quote(separator))) {
            ECLLanguageCode code = getLanguageCodeFromString(part);
            if (code != UNSET && code != UNKNOWN && !codes.contains(code)) {
                codes.add(code);
            }
        }
        return codes;
    }
}
