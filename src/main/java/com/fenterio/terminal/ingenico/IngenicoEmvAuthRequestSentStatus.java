/*
 * Decodes the request-sent flag into a constant by exact lookup in a static id map that class
 * loading fills from every constant.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvAuthRequestSentStatus {

	UNKNOWN("-1"),
	NOT_SENT("-"),
	SENT("S"),
	SEND_FAILED("F");

	private static final Map<String, IngenicoEmvAuthRequestSentStatus> byId = new HashMap<String, IngenicoEmvAuthRequestSentStatus>();
    static{
        for(IngenicoEmvAuthRequestSentStatus t : EnumSet.allOf(IngenicoEmvAuthRequestSentStatus.class)) {
            byId.put(t.getId(), t);
        }
    }

    private String id;

    IngenicoEmvAuthRequestSentStatus(final String id) { this.id = id; }

    public String getId() { return this.id; }
    
    /**
     * Returns the matched constant, such as NOT_SENT for "-", and UNKNOWN for anything else,
     * including an empty string.
     */
    public static IngenicoEmvAuthRequestSentStatus getStatusById(String id) {

         if (byId.containsKey(id)) {

             return byId.get(id);
         }

         return UNKNOWN;
	         	    
    }
}
