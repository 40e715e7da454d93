package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoEmvMacVerifiedStatus {
    UNKNOWN("-1");

    private static final Map<String, IngenicoEmvMacVerifiedStatus> byId = new HashMap<String, IngenicoEmvMacVerifiedStatus>();
    static {
        for (IngenicoEmvMacVerifiedStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoEmvMacVerifiedStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoEmvMacVerifiedStatus getStatusById(String id) {
        IngenicoEmvMacVerifiedStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
