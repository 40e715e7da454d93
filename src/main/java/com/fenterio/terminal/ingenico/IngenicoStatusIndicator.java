package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoStatusIndicator {
    UNKNOWN("-1"),
    Undefined_Empty("1");

    private static final Map<String, IngenicoStatusIndicator> byId = new HashMap<String, IngenicoStatusIndicator>();
    static {
        for (IngenicoStatusIndicator t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoStatusIndicator(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoStatusIndicator getStatusIndicatorById(String id) {
        IngenicoStatusIndicator t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
