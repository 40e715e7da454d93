package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoEmvOnlinePinRequestedStatus {
    UNKNOWN("-1");

    private static final Map<String, IngenicoEmvOnlinePinRequestedStatus> byId = new HashMap<String, IngenicoEmvOnlinePinRequestedStatus>();
    static {
        for (IngenicoEmvOnlinePinRequestedStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoEmvOnlinePinRequestedStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoEmvOnlinePinRequestedStatus getStatusById(String id) {
        IngenicoEmvOnlinePinRequestedStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
