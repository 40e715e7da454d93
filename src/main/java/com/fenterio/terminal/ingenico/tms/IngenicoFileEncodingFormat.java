/*
 * Maps the file encoding codes "7" and "8" to enum constants and back, using a lookup table that
 * is filled once when the class loads.
 */
package com.fenterio.terminal.ingenico.tms;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoFileEncodingFormat {
    /**
     * 7-bit file encoding format
     */
    BIT_7("7"),

    /**
     * 8-bit file encoding format
     */
    BIT_8("8");

    private static final Map<String, IngenicoFileEncodingFormat> BY_ID = new HashMap<>();

    static {
        final EnumSet<IngenicoFileEncodingFormat> all = EnumSet.allOf(IngenicoFileEncodingFormat.class);
        for (IngenicoFileEncodingFormat format : all) {
            BY_ID.put(format.getId(), format);
        }
    }

    private String id;

    IngenicoFileEncodingFormat(final String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns null for any code other than "7" or "8", including null, because HashMap.get yields
     * null for an absent key.
     */
    public static IngenicoFileEncodingFormat getEncodingFormatById(final String id) {
        return BY_ID.get(id);
    }
}
