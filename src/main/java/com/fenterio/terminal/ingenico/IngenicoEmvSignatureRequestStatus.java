package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoEmvSignatureRequestStatus {
    UNKNOWN("-1");

    private static final Map<String, IngenicoEmvSignatureRequestStatus> byId = new HashMap<String, IngenicoEmvSignatureRequestStatus>();
    static {
        for (IngenicoEmvSignatureRequestStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoEmvSignatureRequestStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoEmvSignatureRequestStatus getStatusById(String id) {
        IngenicoEmvSignatureRequestStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
