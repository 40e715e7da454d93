package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoEmvTransactionType {
    UNKNOWN("-1"),
    REFUND("1");

    private static final Map<String, IngenicoEmvTransactionType> byId = new HashMap<String, IngenicoEmvTransactionType>();
    static {
        for (IngenicoEmvTransactionType t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoEmvTransactionType(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoEmvTransactionType getTransactionTypeById(String id) {
        IngenicoEmvTransactionType t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
