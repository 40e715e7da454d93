/*
 * Maps the lowercase letter codes "c" through "f" to the steps at which a contactless EMV
 * transaction is suspended. Lookups use a static map, and unrecognized codes resolve to UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvContactlessTransactionSuspendStep {
	UNKNOWN                                ("-1"),
	ONLINE_PIN_ENTRY                       ("c"),
	MESSAGE_DISPLAY                        ("d"),
	RETAP_REQUIRED                         ("e"),
	DATA_BEFORE_TRANSACTION_RESULT         ("f");
	
    private String code;

    IngenicoEmvContactlessTransactionSuspendStep(String code) {
        this.code = code;
    }

    public String getId() { return code; }
    
    /**
     * Filled in the static block after every constant is created, and each code is distinct.
     */
    private static final Map<String, IngenicoEmvContactlessTransactionSuspendStep> stepsById = new HashMap<String, IngenicoEmvContactlessTransactionSuspendStep>();

    static {
        for (IngenicoEmvContactlessTransactionSuspendStep step : EnumSet.allOf(IngenicoEmvContactlessTransactionSuspendStep.class)) {
        	stepsById.put(step.getId(), step);
        }
    }

    /**
     * The match is case-sensitive: "e" gives RETAP_REQUIRED, while "E" or null give UNKNOWN.
     */
    public static IngenicoEmvContactlessTransactionSuspendStep getTransactionStepById(String id) {
        if (stepsById.containsKey(id)) {
            return stepsById.get(id);
        } else {
            return UNKNOWN;
        }
    }

}
