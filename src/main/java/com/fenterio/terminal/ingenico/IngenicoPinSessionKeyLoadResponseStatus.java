package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoPinSessionKeyLoadResponseStatus {
    UNKNOWN("-1"),
    SUCCESS("1");

    private static final Map<String, IngenicoPinSessionKeyLoadResponseStatus> byId = new HashMap<String, IngenicoPinSessionKeyLoadResponseStatus>();
    static {
        for (IngenicoPinSessionKeyLoadResponseStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoPinSessionKeyLoadResponseStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoPinSessionKeyLoadResponseStatus getStatusById(String id) {
        IngenicoPinSessionKeyLoadResponseStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
