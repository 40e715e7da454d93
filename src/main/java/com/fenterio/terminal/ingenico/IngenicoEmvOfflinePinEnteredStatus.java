package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoEmvOfflinePinEnteredStatus {
    UNKNOWN("-1"),
    OFFLINE_PIN_ENTERED("1");

    private static final Map<String, IngenicoEmvOfflinePinEnteredStatus> byId = new HashMap<String, IngenicoEmvOfflinePinEnteredStatus>();
    static {
        for (IngenicoEmvOfflinePinEnteredStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoEmvOfflinePinEnteredStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoEmvOfflinePinEnteredStatus getStatusById(String id) {
        IngenicoEmvOfflinePinEnteredStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
