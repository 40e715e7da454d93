/*
 * Maps a numeric bit value to a failure action through a static id-to-constant map built once at
 * class load; any value without a matching id yields UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CardholderValidationFailureAction {
    UNKNOWN(""),
    FAIL_CVM("0"),
    APPLY_NEXT_METHOD("1");

    private static final Map<String, CardholderValidationFailureAction> byId = new HashMap<String, CardholderValidationFailureAction>();
    static {
        for (CardholderValidationFailureAction t : EnumSet.allOf(CardholderValidationFailureAction.class))
            byId.put(t.getId(), t);
    }

    private String id;

    CardholderValidationFailureAction(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    /**
     * The int becomes its decimal string, so 0 gives FAIL_CVM, 1 gives APPLY_NEXT_METHOD, and 2 or
     * -1 gives UNKNOWN.
     */
    public static CardholderValidationFailureAction getCardholderValidationMethodByBitValue(int bit) {
        String key = Integer.toString(bit);
        if (byId.containsKey(key)) {
            return byId.get(key);
        }

        return UNKNOWN;
    }
}
