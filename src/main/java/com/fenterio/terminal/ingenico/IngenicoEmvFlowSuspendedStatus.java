package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoEmvFlowSuspendedStatus {
    UNKNOWN("-1"),
    SUSPENDED("1");

    private static final Map<String, IngenicoEmvFlowSuspendedStatus> byId = new HashMap<String, IngenicoEmvFlowSuspendedStatus>();
    static {
        for (IngenicoEmvFlowSuspendedStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoEmvFlowSuspendedStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoEmvFlowSuspendedStatus getStatusById(String id) {
        IngenicoEmvFlowSuspendedStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
