package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoEmvTransactionPreparationSentStatus {
    UNKNOWN("-1");

    private static final Map<String, IngenicoEmvTransactionPreparationSentStatus> byId = new HashMap<String, IngenicoEmvTransactionPreparationSentStatus>();
    static {
        for (IngenicoEmvTransactionPreparationSentStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoEmvTransactionPreparationSentStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoEmvTransactionPreparationSentStatus getStatusById(String id) {
        IngenicoEmvTransactionPreparationSentStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
