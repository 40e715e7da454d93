package com.fenterio.commerce.datatype.debit;

/** Which debit network a card brand should be routed to. */
public enum ECLDebitNetworkChoice {
    GLOBAL_NETWORK, NO_PREFERENCE, UNSET, US_COMMON_DEBIT;

    /** The choice named by the string, ignoring case; an unknown or empty name gives UNSET. */
    public static ECLDebitNetworkChoice fromString(String value) {
        if (value != null) {
            for (ECLDebitNetworkChoice choice : values()) {
                if (choice.name().equalsIgnoreCase(value.trim())) {
                    return choice;
                }
            }
        }
        return UNSET;
    }
}
