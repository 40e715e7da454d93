/*
 * Maps the card-not-supported flag to one of three constants through a static id map filled at
 * class load.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvCardNotSupportedStatus {
	
	UNKNOWN("-1"),
	NO_STATUS_AVAILABLE("-"),
	CARD_NOT_SUPPORTED("N");
	
	private static final Map<String, IngenicoEmvCardNotSupportedStatus> byId = new HashMap<String, IngenicoEmvCardNotSupportedStatus>();
    static{
        for(IngenicoEmvCardNotSupportedStatus t : EnumSet.allOf(IngenicoEmvCardNotSupportedStatus.class)) {
            byId.put(t.getId(), t);
        }
    }

    private String id;

    IngenicoEmvCardNotSupportedStatus(final String id) { this.id = id; }

    public String getId() { return this.id;}

    /**
     * Example: "N" gives CARD_NOT_SUPPORTED and "-" gives NO_STATUS_AVAILABLE; other ids,
     * including null, give UNKNOWN.
     */
    public static IngenicoEmvCardNotSupportedStatus getStatusById(String id) {

         if (byId.containsKey(id)) {

             return byId.get(id);
         }

         return UNKNOWN;

    }

}
