package com.fenterio.terminal.ingenico;


import java.util.HashMap;
import java.util.Map;

/**
 * A value the RBA reader reports as an id; ids it does not know give UNKNOWN.
 */
public enum IngenicoSignatureCaptureDataFormat {
    UNKNOWN("-1"),
    BYTE_3_ASCII("1"),
    LEGACY_BASE_64("2");

    private static final Map<String, IngenicoSignatureCaptureDataFormat> byId = new HashMap<String, IngenicoSignatureCaptureDataFormat>();
    static {
        for (IngenicoSignatureCaptureDataFormat t : values()) {
            byId.put(t.getId(), t);
        }
    }

    private final String id;

    IngenicoSignatureCaptureDataFormat(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public static IngenicoSignatureCaptureDataFormat getDataFormatTypeById(String id) {
        IngenicoSignatureCaptureDataFormat t = id == null ? null : byId.get(id);
        return t != null ? t : UNKNOWN;
    }
}
