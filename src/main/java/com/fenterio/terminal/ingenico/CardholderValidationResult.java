/*
 * Maps a result code, given as a byte or as hex text, to a constant via a static map filled from
 * every constant's id at class load; codes other than 00, 01 and 02 yield UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.HexDataUtil;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CardholderValidationResult {
    UNKNOWN(""),
    
    RESULT_UNKNOWN("00"),
    RESULT_FAILED("01"),
    RESULT_SUCCESSFUL("02");

    private static final Map<String, CardholderValidationResult> byId = new HashMap<String, CardholderValidationResult>();
    static {
        for (CardholderValidationResult t : EnumSet.allOf(CardholderValidationResult.class))
            byId.put(t.getId(), t);
    }

    private String id;

    CardholderValidationResult(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Lookup is an exact string match, so zero padding matters: "2" gives UNKNOWN while "02" gives
     * RESULT_SUCCESSFUL.
     */
    public static CardholderValidationResult getCardholderValidationResultByHexString(final String hexString) {
        if (byId.containsKey(hexString)) {
            return byId.get(hexString);
        }

        return UNKNOWN;
    }

    public static CardholderValidationResult getCardholderValidationResultByByte(final byte value) {
        return getCardholderValidationResultByHexString(HexDataUtil.byteArrayToHexString(new byte[] { value }));
    }
}
