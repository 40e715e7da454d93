package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoEmvCompletedStatus {
    UNKNOWN("-1");

    private static final Map<String, IngenicoEmvCompletedStatus> byId = new HashMap<String, IngenicoEmvCompletedStatus>();
    static {
        for (IngenicoEmvCompletedStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoEmvCompletedStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoEmvCompletedStatus getStatusById(String id) {
        IngenicoEmvCompletedStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
