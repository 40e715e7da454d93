package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoMacValueCalculationResponseStatus {
    UNKNOWN("-1"),
    SUCCESS("1");

    private static final Map<String, IngenicoMacValueCalculationResponseStatus> byId = new HashMap<String, IngenicoMacValueCalculationResponseStatus>();
    static {
        for (IngenicoMacValueCalculationResponseStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoMacValueCalculationResponseStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoMacValueCalculationResponseStatus getStatusById(String id) {
        IngenicoMacValueCalculationResponseStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
