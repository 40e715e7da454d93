package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoEmvPaymentTypeReceivedStatus {
    UNKNOWN("-1");

    private static final Map<String, IngenicoEmvPaymentTypeReceivedStatus> byId = new HashMap<String, IngenicoEmvPaymentTypeReceivedStatus>();
    static {
        for (IngenicoEmvPaymentTypeReceivedStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoEmvPaymentTypeReceivedStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoEmvPaymentTypeReceivedStatus getStatusById(String id) {
        IngenicoEmvPaymentTypeReceivedStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
