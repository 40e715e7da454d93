/*
 * Maps the single-letter payment type codes used with the terminal to named payment types, through
 * a map that is built when the class loads.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoPaymentType {
    DEBIT("A"),
    CREDIT("B"),
    EBT_CASH("C"),
    EBT_FOOD_STAMP("D"),
    STORE_CHARGE("E"),
    LOYALTY("F"),
    PAYPAL("G"),
    EMV("H");

    private String id;

    IngenicoPaymentType( String id ) {
        this.id = id;
    }

    public String getId() { return id; }

    private static final Map<String, IngenicoPaymentType> typesById = new HashMap<String, IngenicoPaymentType>();
    static
    {
        for (final IngenicoPaymentType type : EnumSet.allOf(IngenicoPaymentType.class))
        {
            typesById.put(type.getId(), type);
        }
    }

    /**
     * There is no UNKNOWN fallback: an unmatched id such as "Z", or null, returns null, so callers
     * must check the result.
     */
    public static IngenicoPaymentType getPaymentTypeById(String id)
    {
        return typesById.get(id);
    }

}
