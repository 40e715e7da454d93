package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoEmvLanguageSelectedStatus {
    UNKNOWN("-1"),
    AUTOMATICALLY_SELECTED("1"),
    MANUALLY_SELECTED("2");

    private static final Map<String, IngenicoEmvLanguageSelectedStatus> byId = new HashMap<String, IngenicoEmvLanguageSelectedStatus>();
    static {
        for (IngenicoEmvLanguageSelectedStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoEmvLanguageSelectedStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoEmvLanguageSelectedStatus getStatusById(String id) {
        IngenicoEmvLanguageSelectedStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
