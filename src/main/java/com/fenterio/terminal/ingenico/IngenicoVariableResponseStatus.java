package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoVariableResponseStatus {
    UNKNOWN("-1"),
    SUCCESS("1");

    private static final Map<String, IngenicoVariableResponseStatus> byId = new HashMap<String, IngenicoVariableResponseStatus>();
    static {
        for (IngenicoVariableResponseStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoVariableResponseStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoVariableResponseStatus getStatusById(String id) {
        IngenicoVariableResponseStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
