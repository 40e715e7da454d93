package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoCardStatus {
    UNKNOWN("-1"),
    REMOVED("1");

    private static final Map<String, IngenicoCardStatus> byId = new HashMap<String, IngenicoCardStatus>();
    static {
        for (IngenicoCardStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoCardStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoCardStatus getStatusById(String id) {
        IngenicoCardStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
