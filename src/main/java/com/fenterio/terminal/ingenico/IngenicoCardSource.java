/*
 * Maps the one-character card entry codes to sources, with case mattering: "M" is SWIPE but "m" is
 * MOBILE. Lookups use a static map built at class initialization.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoCardSource {
	UNSET                ("0"),
	UNKNOWN              ("-1"),
	MSD_PROXIMITY        ("C"),
	MANUAL_ENTRY         ("H"),
	SWIPE                ("M"),
	SWIPE2               ("?"),
	CHIP_CONTACT         ("S"),
	CHIP_PROXIMITY       ("E"),
	MOBILE               ("m");
	
    private String code;

    IngenicoCardSource(String code) {
        this.code = code;
    }

    public String getId() { return code; }

    private static final Map<String, IngenicoCardSource> sourcesById = new HashMap<String, IngenicoCardSource>();
    
    static {
        for (IngenicoCardSource source : EnumSet.allOf(IngenicoCardSource.class)) {
            sourcesById.put(source.getId(), source);
        }
    }

    /**
     * Unrecognized codes and null give UNKNOWN, never UNSET; UNSET is returned only for "0".
     */
    public static IngenicoCardSource getCardSourceById(String id) {
        if (sourcesById.containsKey(id)) {
            return sourcesById.get(id);
        } else {
            return UNKNOWN;
        }
    }

}
