package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoEmvContactlessErrorFlagStatus {
    UNKNOWN("-1");

    private static final Map<String, IngenicoEmvContactlessErrorFlagStatus> byId = new HashMap<String, IngenicoEmvContactlessErrorFlagStatus>();
    static {
        for (IngenicoEmvContactlessErrorFlagStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoEmvContactlessErrorFlagStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoEmvContactlessErrorFlagStatus getStatusById(String id) {
        IngenicoEmvContactlessErrorFlagStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
