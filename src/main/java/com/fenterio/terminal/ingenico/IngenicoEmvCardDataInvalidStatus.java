/*
 * Maps the invalid-card-data flag, which also tells whether fallback is allowed, to a constant by
 * exact lookup in a static id map filled at class load.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvCardDataInvalidStatus {

	UNKNOWN("-1"),
	NO_INVALID_CARD_DATA_DETECTED("-"),
	INVALID_FALLBACK_ALLOWED("I"),
	INVALID_FALLBACK_NOT_ALLOWED("N");
	
	private static final Map<String, IngenicoEmvCardDataInvalidStatus> byId = new HashMap<String, IngenicoEmvCardDataInvalidStatus>();
    static{
        for(IngenicoEmvCardDataInvalidStatus t : EnumSet.allOf(IngenicoEmvCardDataInvalidStatus.class)) {
            byId.put(t.getId(), t);
        }
    }

    private String id;

    IngenicoEmvCardDataInvalidStatus(final String id) { this.id = id; }

    public String getId() { return this.id;}
    
    /**
     * Example: "I" gives INVALID_FALLBACK_ALLOWED, "N" gives INVALID_FALLBACK_NOT_ALLOWED, and
     * other ids give UNKNOWN.
     */
    public static IngenicoEmvCardDataInvalidStatus getStatusById(String id) {

         if (byId.containsKey(id)) {

             return byId.get(id);
         }

         return UNKNOWN;

    }
}
