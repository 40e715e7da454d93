package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoEmvLastPinTryStatus {
    UNKNOWN("-1");

    private static final Map<String, IngenicoEmvLastPinTryStatus> byId = new HashMap<String, IngenicoEmvLastPinTryStatus>();
    static {
        for (IngenicoEmvLastPinTryStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoEmvLastPinTryStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoEmvLastPinTryStatus getStatusById(String id) {
        IngenicoEmvLastPinTryStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
