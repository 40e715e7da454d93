/*
 * Maps the single-letter step codes the terminal reports during an EMV transaction to named steps.
 * Each constant stores its code. When the class loads, a static block indexes every constant by
 * that code in a shared map. getTransactionStepById looks codes up in that map and falls back to
 * UNKNOWN for anything not found.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvTransactionStep {
    UNKNOWN    ( "-1" ),
    EMV_START    ( "A" ),
    LANGUAGE_SELECTION    ( "B" ),
    APPLICATION_SELECTION    ( "C" ),
    APPLICATION_SELECTION_CONFIRMATION    ( "D" ),
    APPLICATION_FINAL_SELECTION    ( "E" ),
    GET_TRANSACTION_AMOUNT  ("F"),
    SET_PROPRIETARY_TAGS_AT_APPLICATION_SELECTION ( "G" ),
    READ_APPLICATION_DATA_PAN_READY    ( "H" ),
    SET_PAYMENT_TYPE    ( "I" ),
    GET_CASHBACK_AMOUNT    ( "J" ),
    READ_APPLICATION_DATA_CHANGE_TRANSACTION_AMOUNT    ( "K" ),
    AMOUNT_CONFIRMATION    ( "L" ),
    ACCOUNT_SELECTION    ( "M" ),
    OFFLINE_PIN_ENTRY    ( "N" ),
    ONLINE_PIN_ENTRY    ( "O" ),
    LAST_TRANSACTION_DATA_REQUEST    ( "P" ),
    TERMINAL_ACTION_ANALYSIS    ( "Q" ),
    SET_PROPRIETARY_TAGS_BEFORE_ONLINE_AUTHORIZATION    ( "R" ),
    ONLINE_AUTHORIZATION_IN_PROGRESS ( "S" ),
    EMV_STOP ("T")
    ;

    private String id;

    IngenicoEmvTransactionStep( String id ) {
        this.id = id;
    }

    public String getId() { return id; }
    /**
     * Declared before the static block, so it already exists when the block fills it; keys are
     * exact, case-sensitive codes.
     */
    private static final Map<String, IngenicoEmvTransactionStep> stepsById= new HashMap<String, IngenicoEmvTransactionStep>();
    static {
        for (final IngenicoEmvTransactionStep step : EnumSet.allOf(IngenicoEmvTransactionStep.class)) {
            stepsById.put(step.getId(), step);
        }
    }

    /**
     * An unmatched id such as "Z", lowercase "a" or null returns UNKNOWN rather than null, so
     * callers never get null here.
     */
    public static IngenicoEmvTransactionStep getTransactionStepById( String id ) {
        if ( stepsById.containsKey(id) ) {
            return stepsById.get(id);
        }
        return UNKNOWN;
    }
}
