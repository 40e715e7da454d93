/*
 * Maps the card-inserted flag to a constant through a static id map built from every constant at
 * class load.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvCardInsertedStatus {

	UNKNOWN("-1"),
	NOT_INSERTED("-"),
	INSERTED("I"),
	REMOVED("R");

	private static final Map<String, IngenicoEmvCardInsertedStatus> byId = new HashMap<String, IngenicoEmvCardInsertedStatus>();
    static{
        for(IngenicoEmvCardInsertedStatus t : EnumSet.allOf(IngenicoEmvCardInsertedStatus.class)) {
            byId.put(t.getId(), t);
        }
    }

    private String id;

    IngenicoEmvCardInsertedStatus(final String id) { this.id = id; }

    public String getId() { return this.id;}
    
    /**
     * A null id is not a key in the HashMap, so it falls back to UNKNOWN rather than throwing.
     */
    public static IngenicoEmvCardInsertedStatus getStatusById(String id) {

         if (byId.containsKey(id)) {

             return byId.get(id);
         }

         return UNKNOWN;

    }
}
