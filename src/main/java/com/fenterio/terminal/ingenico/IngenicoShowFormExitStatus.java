/*
 * Turns the exit status codes from showing a form on the terminal into named statuses. A map is
 * filled from every constant's code when the class loads, and lookups that miss return UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoShowFormExitStatus
{
    UNKNOWN             ("-1"),
    SUCCESS             ("0"),
    INVALID_FORM        ("1"),
    INVALID_PROMPT      ("6"),
    FORM_DECLINED       ("9"),
    ;

    private static final Map<String, IngenicoShowFormExitStatus> statusesById= new HashMap<String, IngenicoShowFormExitStatus>();
    private String id;

    static {
        for (final IngenicoShowFormExitStatus status : EnumSet.allOf(IngenicoShowFormExitStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    IngenicoShowFormExitStatus( String id ) {
        this.id = id;
    }

    public String getId() { return id; }

    /**
     * Exact match only; unlisted codes such as "2", and null, return UNKNOWN.
     */
    public static IngenicoShowFormExitStatus getExitStatusById( String id ) {
        if ( statusesById.containsKey(id) ) {
            return statusesById.get(id);
        }
        return UNKNOWN;
    }
}
