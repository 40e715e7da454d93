package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoEmvPostConfirmationWaitStartedStatus {
    UNKNOWN("-1");

    private static final Map<String, IngenicoEmvPostConfirmationWaitStartedStatus> byId = new HashMap<String, IngenicoEmvPostConfirmationWaitStartedStatus>();
    static {
        for (IngenicoEmvPostConfirmationWaitStartedStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoEmvPostConfirmationWaitStartedStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoEmvPostConfirmationWaitStartedStatus getStatusById(String id) {
        IngenicoEmvPostConfirmationWaitStartedStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
