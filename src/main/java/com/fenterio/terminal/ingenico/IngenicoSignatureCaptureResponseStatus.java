package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoSignatureCaptureResponseStatus {
    UNKNOWN("-1"),
    KEY_PRESSED_ENTER("1");

    private static final Map<String, IngenicoSignatureCaptureResponseStatus> byId = new HashMap<String, IngenicoSignatureCaptureResponseStatus>();
    static {
        for (IngenicoSignatureCaptureResponseStatus t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoSignatureCaptureResponseStatus(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoSignatureCaptureResponseStatus getStatusById(String id) {
        IngenicoSignatureCaptureResponseStatus t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
