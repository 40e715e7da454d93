package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoEmvTransactionCancelledStatus {
    UNKNOWN("-1");

    private static final Map<String, IngenicoEmvTransactionCancelledStatus> byId = new HashMap<String, IngenicoEmvTransactionCancelledStatus>();
    static {
        for (IngenicoEmvTransactionCancelledStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoEmvTransactionCancelledStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoEmvTransactionCancelledStatus getStatusById(String id) {
        IngenicoEmvTransactionCancelledStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
