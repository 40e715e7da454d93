package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoEmvAccountTypeSelectedStatus {
    UNKNOWN("-1");

    private static final Map<String, IngenicoEmvAccountTypeSelectedStatus> byId = new HashMap<String, IngenicoEmvAccountTypeSelectedStatus>();
    static {
        for (IngenicoEmvAccountTypeSelectedStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoEmvAccountTypeSelectedStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoEmvAccountTypeSelectedStatus getStatusById(String id) {
        IngenicoEmvAccountTypeSelectedStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
