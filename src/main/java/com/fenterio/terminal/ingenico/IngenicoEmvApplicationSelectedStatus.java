/*
 * Maps the single-character selection flag to a constant via a static map filled with every
 * constant's id at class load; unmatched ids give UNKNOWN, whose own id is "-1".
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvApplicationSelectedStatus {

	UNKNOWN("-1"),
	NOT_SELECTED("-"),
	MANUALLY_SELECTED("M"),
	AUTOMATICALLY_SELECTED("A");
	
	private static final Map<String, IngenicoEmvApplicationSelectedStatus> byId = new HashMap<String, IngenicoEmvApplicationSelectedStatus>();
    static{
        for(IngenicoEmvApplicationSelectedStatus t : EnumSet.allOf(IngenicoEmvApplicationSelectedStatus.class)) {
            byId.put(t.getId(), t);
        }
    }

    private String id;

    IngenicoEmvApplicationSelectedStatus(final String id) { this.id = id; }

    public String getId() { return this.id;}
    
    /**
     * Since UNKNOWN is stored under "-1", that id maps back to UNKNOWN as well; "-" gives
     * NOT_SELECTED.
     */
    public static IngenicoEmvApplicationSelectedStatus getStatusById(String id) {

         if (byId.containsKey(id)) {

             return byId.get(id);
         }

         return UNKNOWN;
    }
}
