/*
 * Turns the numeric status codes returned by the terminal during a file write into named statuses.
 * A map is built from every constant's code when the class loads, and getFileWriteStatusById looks
 * codes up there, returning UNKNOWN for any code it lacks.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoFileWriteStatus
{
    UNKNOWN                             ("-1"),
    SUCCESS                             ( "0" ),
    OUT_OF_ORDER_MESSAGE                ( "1" ),
    FILE_IO_ERROR                       ( "2" ),
    DATA_ERROR                          ( "3" ),
    ERROR_UNPACKING_FILE                ( "8" ),
    ABORT_CURRENT_FILE                  ( "9" ),
    /**
     * Codes are compared as strings, so "15" matches but "015" does not; codes in the gaps, such
     * as "5" or "12", resolve to UNKNOWN.
     */
    STARTING_SINGLE_RECORD_FILE_WRITE   ( "15"),
    STARTING_MULTI_RECORD_FILE_WRITE    ( "16"),
    DATA_BLOCK_WRITTEN                  ( "17");

    private static final Map<String, IngenicoFileWriteStatus> statusesById= new HashMap<String, IngenicoFileWriteStatus>();
    private String id;

    IngenicoFileWriteStatus( String id ) {
        this.id = id;
    }

    public String getId() { return id; }

    static {
        for (final IngenicoFileWriteStatus status : EnumSet.allOf(IngenicoFileWriteStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    public static IngenicoFileWriteStatus getFileWriteStatusById( String id ) {
        if ( statusesById.containsKey(id) ) {
            return statusesById.get(id);
        }
        return UNKNOWN;
    }
}
