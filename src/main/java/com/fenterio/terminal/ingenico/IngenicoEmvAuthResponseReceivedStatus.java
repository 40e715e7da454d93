/*
 * Decodes the response flag, which also separates a timeout from an unavailable host, into a
 * constant by exact lookup in a static id map built from every constant at class load.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvAuthResponseReceivedStatus {

	UNKNOWN("-1"),
	NOT_RECEIVED("-"),
	RECEIVED("R"),
	TIMEOUT("T"),
	HOST_UNAVAILABLE("H");
	
	private static final Map<String, IngenicoEmvAuthResponseReceivedStatus> byId = new HashMap<String, IngenicoEmvAuthResponseReceivedStatus>();
    static{
        for(IngenicoEmvAuthResponseReceivedStatus t : EnumSet.allOf(IngenicoEmvAuthResponseReceivedStatus.class)) {
            byId.put(t.getId(), t);
        }
    }

    private String id;

    IngenicoEmvAuthResponseReceivedStatus(final String id) { this.id = id; }

    public String getId() { return this.id;}
    
    /**
     * Example: "T" gives TIMEOUT and "H" gives HOST_UNAVAILABLE; an unlisted id such as "X" gives
     * UNKNOWN.
     */
    public static IngenicoEmvAuthResponseReceivedStatus getStatusById(String id) {

         if (byId.containsKey(id)) {

             return byId.get(id);
         }

         return UNKNOWN;
	         	    
    }
}
