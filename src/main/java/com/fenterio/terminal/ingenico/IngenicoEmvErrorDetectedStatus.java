package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoEmvErrorDetectedStatus {
    UNKNOWN("-1");

    private static final Map<String, IngenicoEmvErrorDetectedStatus> byId = new HashMap<String, IngenicoEmvErrorDetectedStatus>();
    static {
        for (IngenicoEmvErrorDetectedStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoEmvErrorDetectedStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoEmvErrorDetectedStatus getStatusById(String id) {
        IngenicoEmvErrorDetectedStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
