/*
 * Turns the exit status codes of a numeric input prompt on the terminal into named statuses. A map
 * of code to constant is built when the class loads, and getExitStatusById resolves codes through
 * it, defaulting to UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoNumericInputExitStatus
{
    UNKNOWN                 ("-1"),
    ENTER_PRESSED           ( "0" ),
    CANCELLED_ON_DEVICE     ( "1" ),
    BUTTON_PRESSED          ( "2" ),
    INVALID_FORM            ( "4" ),
    INVALID_INPUT_FORMAT    ( "5" ),
    INVALID_PROMPT          ( "6" ),
    INPUT_BASE64_ENCODED    ( "8" ),
    INPUT_DECLINED          ( "9" ),
    /**
     * "E" is the only non-digit code; matching is exact, so "e" resolves to UNKNOWN.
     */
    ERROR_RETURNING_RESPONSE( "E" );
    ;

    private static final Map<String, IngenicoNumericInputExitStatus> statusesById= new HashMap<String, IngenicoNumericInputExitStatus>();
    private String id;

    static {
        for (final IngenicoNumericInputExitStatus status : EnumSet.allOf(IngenicoNumericInputExitStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    IngenicoNumericInputExitStatus( String id ) {
        this.id = id;
    }

    public String getId() { return id; }

    /**
     * Unlisted codes such as "3" or "7", and null, return UNKNOWN.
     */
    public static IngenicoNumericInputExitStatus getExitStatusById( String id ) {
        if ( statusesById.containsKey(id) ) {
            return statusesById.get(id);
        }
        return UNKNOWN;
    }
}
