package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoEmvPrematureCardRemovalStatus {
    UNKNOWN("-1");

    private static final Map<String, IngenicoEmvPrematureCardRemovalStatus> byId = new HashMap<String, IngenicoEmvPrematureCardRemovalStatus>();
    static {
        for (IngenicoEmvPrematureCardRemovalStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoEmvPrematureCardRemovalStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoEmvPrematureCardRemovalStatus getStatusById(String id) {
        IngenicoEmvPrematureCardRemovalStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
