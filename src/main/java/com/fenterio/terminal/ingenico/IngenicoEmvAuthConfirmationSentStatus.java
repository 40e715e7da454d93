/*
 * Turns the confirmation-sent flag into a constant by exact lookup in a static id map built from
 * every constant when the class loads.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvAuthConfirmationSentStatus {

	UNKNOWN("-1"),
	NOT_SENT("-"),
	SENT("S"),
	SEND_FAILED("F");

	private static final Map<String, IngenicoEmvAuthConfirmationSentStatus> byId = new HashMap<String, IngenicoEmvAuthConfirmationSentStatus>();
    static{
        for(IngenicoEmvAuthConfirmationSentStatus t : EnumSet.allOf(IngenicoEmvAuthConfirmationSentStatus.class)) {
            byId.put(t.getId(), t);
        }
    }

    private String id;

    IngenicoEmvAuthConfirmationSentStatus(final String id) { this.id = id; }

    public String getId() { return this.id;}
    
    /**
     * Example: "S" gives SENT and "F" gives SEND_FAILED; lowercase "s", or any id not in the map,
     * falls back to UNKNOWN.
     */
    public static IngenicoEmvAuthConfirmationSentStatus getStatusById(String id) {

         if (byId.containsKey(id)) {

             return byId.get(id);
         }

         return UNKNOWN;
    }
}
