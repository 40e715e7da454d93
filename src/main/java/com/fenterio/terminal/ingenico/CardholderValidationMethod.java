/*
 * Decodes a method code, given as a byte or hex string, into a constant: the value is reduced to a
 * six-character binary key, which is looked up in a static map filled from every constant at class
 * load. Unmatched keys give UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.HexDataUtil;

import java.math.BigInteger;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CardholderValidationMethod {
    UNKNOWN(""),
    
    FAIL_CVM_PROCESSING("000000"),
    PLAINTEXT_PIN_VERIFICATION_BY_ICC("000001"),
    ENCIPHERED_PIN_VERIFICATION_ONLINE("000010"),
    PLAINTEXT_PIN_VERIFICATION_BY_ICC_AND_SIGNATURE("000011"),
    ENCIPHERED_PIN_VERIFICATION_BY_ICC("000100"),
    ENCIPHERED_PIN_VERIFICATION_BY_ICC_AND_SIGNATURE("000101"),
    SIGNATURE("011110"),
    NO_CVM_REQUIRED("011111"),
    NO_CVM_PERFORMED("111111");

    private static final Map<String, CardholderValidationMethod> byId = new HashMap<String, CardholderValidationMethod>();
    static {
        for (CardholderValidationMethod t : EnumSet.allOf(CardholderValidationMethod.class))
            byId.put(t.getId(), t);
    }

    private String id;

    CardholderValidationMethod(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static CardholderValidationMethod getCardholderValidationMethodByBinaryString(String cvmValue) {
        if (byId.containsKey(cvmValue)) {
            return byId.get(cvmValue);
        }

        return UNKNOWN;
    }

    /**
     * Example: "5E" is 94, binary "1011110", padded to "01011110"; dropping the two leading
     * characters leaves "011110", which is SIGNATURE. For a one-byte value the two top bits never
     * affect the result.
     */
    public static CardholderValidationMethod getCardholderValidationMethodByHexString(String hexString) {
        // Starting from bit 6, take first 6 bit values.
        return getCardholderValidationMethodByBinaryString(String.format("%8s", new BigInteger(hexString, 16).toString(2)).replace(' ', '0').substring(2, 8));
    }

    /**
     * Routes through the hex form, so the same six-bit key rule applies.
     */
    public static CardholderValidationMethod getCardholderValidationMethodByByte(byte value) {
        return getCardholderValidationMethodByHexString(HexDataUtil.byteArrayToHexString(new byte[] { value }));
    }
}
