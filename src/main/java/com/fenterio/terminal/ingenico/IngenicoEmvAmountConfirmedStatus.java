package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoEmvAmountConfirmedStatus {
    UNKNOWN("-1");

    private static final Map<String, IngenicoEmvAmountConfirmedStatus> byId = new HashMap<String, IngenicoEmvAmountConfirmedStatus>();
    static {
        for (IngenicoEmvAmountConfirmedStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoEmvAmountConfirmedStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoEmvAmountConfirmedStatus getStatusById(String id) {
        IngenicoEmvAmountConfirmedStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
