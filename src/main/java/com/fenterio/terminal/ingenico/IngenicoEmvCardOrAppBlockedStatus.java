package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoEmvCardOrAppBlockedStatus {
    UNKNOWN("-1");

    private static final Map<String, IngenicoEmvCardOrAppBlockedStatus> byId = new HashMap<String, IngenicoEmvCardOrAppBlockedStatus>();
    static {
        for (IngenicoEmvCardOrAppBlockedStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoEmvCardOrAppBlockedStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoEmvCardOrAppBlockedStatus getStatusById(String id) {
        IngenicoEmvCardOrAppBlockedStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
