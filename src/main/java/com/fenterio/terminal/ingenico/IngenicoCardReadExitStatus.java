/*
 * Maps the card-read exit codes, "-1", the digits "0" through "9", and the letters "A" and "R", to
 * enum constants. A static map built at class initialization serves lookups, and unrecognized
 * codes resolve to UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoCardReadExitStatus {
	UNKNOWN                               ("-1"),
	SUCCESS                               ("0"),
	BAD_READ                              ("1"),
	CANCELLED_ON_DEVICE                   ("2"),
	BUTTON_PRESSED                        ("3"),
	CARD_FLOOR_LIMIT_EXCEEDED             ("4"),
	CARD_PROXIMITY_FLOOR_LIMIT_EXCEEDED   ("5"),
	INVALID_PROMPT                        ("6"),
	ENCRYPTION_FAILED                     ("7"), 
	BAD_KEY_CARD                          ("8"),
	CARD_DECLINED                         ("9"),
	AMOUNT_NOT_SET                        ("A"),
	AT_LEAST_ONE_READER_DISABLED          ("R");
	
    private String code;
    
    IngenicoCardReadExitStatus(String code) {
        this.code = code;
    }

    public String getId() { return code; }
    
    /**
     * Filled once in the static block after all constants are created. The codes are all distinct,
     * so no entry replaces another.
     */
    private static final Map<String, IngenicoCardReadExitStatus> statusesById = new HashMap<String, IngenicoCardReadExitStatus>();

    static {
        for (IngenicoCardReadExitStatus status : EnumSet.allOf(IngenicoCardReadExitStatus.class)) {
        	statusesById.put(status.getId(), status);
        }
    }

    /**
     * The match is exact and case-sensitive: "A" gives AMOUNT_NOT_SET, while "a" or null give
     * UNKNOWN.
     */
    public static IngenicoCardReadExitStatus getExitStatusById(String id) {
        if (statusesById.containsKey(id)) {
            return statusesById.get(id);
        } else {
            return UNKNOWN;
        }
    }

}
