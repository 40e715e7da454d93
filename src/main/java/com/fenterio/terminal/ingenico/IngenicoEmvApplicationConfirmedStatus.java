package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoEmvApplicationConfirmedStatus {
    UNKNOWN("-1"),
    CONFIRMATION_ACCEPTED("1"),
    CONFIRMATION_REJECTED("2");

    private static final Map<String, IngenicoEmvApplicationConfirmedStatus> byId = new HashMap<String, IngenicoEmvApplicationConfirmedStatus>();
    static {
        for (IngenicoEmvApplicationConfirmedStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoEmvApplicationConfirmedStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoEmvApplicationConfirmedStatus getStatusById(String id) {
        IngenicoEmvApplicationConfirmedStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
