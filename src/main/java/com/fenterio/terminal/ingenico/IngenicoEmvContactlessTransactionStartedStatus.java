package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoEmvContactlessTransactionStartedStatus {
    // The reader flags a started contactless transaction with 1.
    STARTED("1"),
    UNKNOWN("-1");

    private static final Map<String, IngenicoEmvContactlessTransactionStartedStatus> byId = new HashMap<String, IngenicoEmvContactlessTransactionStartedStatus>();
    static {
        for (IngenicoEmvContactlessTransactionStartedStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoEmvContactlessTransactionStartedStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoEmvContactlessTransactionStartedStatus getStatusById(String id) {
        IngenicoEmvContactlessTransactionStartedStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
