package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoEmvStartedStatus {
    UNKNOWN("-1");

    private static final Map<String, IngenicoEmvStartedStatus> byId = new HashMap<String, IngenicoEmvStartedStatus>();
    static {
        for (IngenicoEmvStartedStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoEmvStartedStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoEmvStartedStatus getStatusById(String id) {
        IngenicoEmvStartedStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
