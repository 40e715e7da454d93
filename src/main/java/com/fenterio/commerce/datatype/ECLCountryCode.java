package com.fenterio.commerce.datatype;

/**
 * Countries with their ISO 3166 alpha-3 and numeric codes.
 */
public enum ECLCountryCode {
    UNSET("", ""), UNKNOWN("", ""),
    US("USA", "840"), CA("CAN", "124"), GB("GBR", "826"), IE("IRL", "372"),
    ES("ESP", "724"), DE("DEU", "276"), PL("POL", "616");

    private final String isoAlpha3;
    private final String isoNumericCode;

    ECLCountryCode(String isoAlpha3, String isoNumericCode) {
        this.isoAlpha3 = isoAlpha3;
        this.isoNumericCode = isoNumericCode;
    }

    public String getIsoAlpha3() {
        return isoAlpha3;
    }

    public String getIsoNumericCode() {
        return isoNumericCode;
    }

    /** Case-insensitive alpha-3 lookup; null gives UNSET, an unknown code UNKNOWN. */
    public static ECLCountryCode getCountryCodeFromIsoAlpha3(String alpha3) {
        if (alpha3 == null || alpha3.trim().isEmpty()) {
            return UNSET;
        }
        for (ECLCountryCode c : values()) {
            if (!c.isoAlpha3.isEmpty() && c.isoAlpha3.equalsIgnoreCase(alpha3.trim())) {
                return c;
            }
        }
        return UNKNOWN;
    }
}
