package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoConfirmationResponseCode {
    UNKNOWN("-1"),
    APPROVED("1"),
    COMPLETED("2"),
    ERROR("3"),
    DECLINED("4");

    private static final Map<String, IngenicoConfirmationResponseCode> byId = new HashMap<String, IngenicoConfirmationResponseCode>();
    static {
        for (IngenicoConfirmationResponseCode t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoConfirmationResponseCode(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoConfirmationResponseCode getByCode(String id) {
        IngenicoConfirmationResponseCode t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
