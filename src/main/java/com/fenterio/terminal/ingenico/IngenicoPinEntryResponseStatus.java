package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoPinEntryResponseStatus {
    UNKNOWN("-1"),
    PIN_ENTERED("1"),
    ACCOUNT_NUMBER_MISMATCH("2"),
    CANCELLED_ON_DEVICE("3"),
    INVALID_KEY_INDEX("4"),
    INVALID_PROMPT("5"),
    PIN_KEY_PRESSED("6"),
    PIN_TOO_SHORT("7"),
    REQUEST_DECLINED("8");

    private static final Map<String, IngenicoPinEntryResponseStatus> byId = new HashMap<String, IngenicoPinEntryResponseStatus>();
    static {
        for (IngenicoPinEntryResponseStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoPinEntryResponseStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoPinEntryResponseStatus getStatusById(String id) {
        IngenicoPinEntryResponseStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
