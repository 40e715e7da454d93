package com.fenterio.commerce;

/**
 * Where a transaction stands at the gateway.
 */
public enum ECLTransactionState {
    UNKNOWN, COMMITTED, PARTIALLY_COMMITTED, UNCOMMITTED, UNDER_REVIEW, VOID, HOLD,
    FAILED_DUE_TO_PRE_AUTH_RULE, FAILED_DUE_TO_POST_AUTH_RULE, FAILED_DUE_TO_FRAUD_PREVENTION;

    /** Committed in full or in part. */
    public static boolean isCommitted(ECLTransactionState state) {
        return state == COMMITTED || state == PARTIALLY_COMMITTED;
    }
}
