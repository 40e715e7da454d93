package com.fenterio.commerce.datatype;

/**
 * ISO 4217 currencies the gateway accepts, with their minor-unit digits.
 */
public enum ECLCurrencyCode {
    UNKNOWN(2), USD(2), CAD(2);

    private final int fractionDigits;

    ECLCurrencyCode(int fractionDigits) {
        this.fractionDigits = fractionDigits;
    }

    public int getFractionDigits() {
        return fractionDigits;
    }

    /** Case-insensitive ISO code ("usd", "CAD"); anything else gives UNKNOWN. */
    public static ECLCurrencyCode getCurrencyCodeFromString(String code) {
        if (code != null) {
            for (ECLCurrencyCode c : values()) {
                if (c != UNKNOWN && c.name().equalsIgnoreCase(code.trim())) {
                    return c;
                }
            }
        }
        return UNKNOWN;
    }
}
