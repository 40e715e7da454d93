/*
 * Translates a rule code, from a byte or two-character hex text, into a constant by exact lookup
 * in a static map that holds every constant under its id; any other code gives UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.HexDataUtil;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CardholderValidationRule {
    UNKNOWN(""),

    APPLY_WITH_NO_RESTRICTION("00"),
    APPLY_TO_TXN_WITH_CASH_OR_CASHBACK("01"),
    APPLY_TO_TXN_WITH_NO_CASH_AND_NO_CASHBACK("02"),
    APPLY_ALWAYS_IF_SUPPORTED_BY_TERMINAL("03"),
    APPLY_TO_TXN_WITH_CASH("04"),
    APPLY_TO_TXN_WITH_CASHBACK("05");

    private static final Map<String, CardholderValidationRule> byId = new HashMap<String, CardholderValidationRule>();
    static {
        for (CardholderValidationRule t : EnumSet.allOf(CardholderValidationRule.class))
            byId.put(t.getId(), t);
    }

    private String id;

    CardholderValidationRule(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Example: "03" returns APPLY_ALWAYS_IF_SUPPORTED_BY_TERMINAL, while "3" or "06" returns
     * UNKNOWN because no id matches.
     */
    public static CardholderValidationRule getCardholderValidationRuleByHexString(String cvmValue) {
        if (byId.containsKey(cvmValue)) {
            return byId.get(cvmValue);
        }

        return UNKNOWN;
    }

    /**
     * The byte goes through HexDataUtil first, so it is matched on the hex text that method
     * yields.
     */
    public static CardholderValidationRule getCardholderValidationRuleByByte(byte value) {
        return getCardholderValidationRuleByHexString(HexDataUtil.byteArrayToHexString(new byte[] { value }));
    }
}
