package com.fenterio.commerce;

public enum ECLTransactionType {
    FORCED_SALE, LINKED_REFUND, PRE_AUTH, PRE_AUTH_COMPLETE, PRE_AUTH_DELETE, REFUND, SALE, STANDALONE_REFUND, UNKNOWN, VOID;
    /** A sale of any kind: SALE or FORCED_SALE. */
    public static boolean isSale(ECLTransactionType type) {
        return type == SALE || type == FORCED_SALE;
    }
    /** A refund of any kind: REFUND, LINKED_REFUND or STANDALONE_REFUND. */
    public static boolean isRefund(ECLTransactionType type) {
        return type == REFUND || type == LINKED_REFUND || type == STANDALONE_REFUND;
    }
}
