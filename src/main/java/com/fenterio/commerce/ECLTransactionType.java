package com.fenterio.commerce;

public enum ECLTransactionType {
    FORCED_SALE, LINKED_REFUND, PRE_AUTH, PRE_AUTH_COMPLETE, PRE_AUTH_DELETE, REFUND, SALE, STANDALONE_REFUND, UNKNOWN, VOID;
    public static boolean isSale(ECLTransactionType eCLTransactionType) { return false; } //GEN
    public static boolean isRefund(ECLTransactionType eCLTransactionType) { return false; } //GEN
}
