/*
 * Maps two-digit transaction codes to sale, void, return and void return, through a map that is
 * built when the class loads.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoTransactionType
{
    SALE("01"),
    VOID("02"),
    RETURN("03"),
    VOID_RETURN("04");

    private String id;

    IngenicoTransactionType( String id ) {
        this.id = id;
    }

    public String getId() { return id; }

    private static final Map<String, IngenicoTransactionType> typesById = new HashMap<String, IngenicoTransactionType>();
    static
    {
        for (final IngenicoTransactionType type : EnumSet.allOf(IngenicoTransactionType.class))
        {
            typesById.put(type.getId(), type);
        }
    }

    /**
     * Returns the transaction type for the code. The match is exact, so "1" without its leading
     * zero, or null, gives null, since there is no fallback constant.
     */
    public static IngenicoTransactionType getPaymentTypeById(String id)
    {
        return typesById.get(id);
    }

}
