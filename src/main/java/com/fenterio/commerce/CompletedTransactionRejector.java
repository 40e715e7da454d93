/*
 * Handles any transaction that has already completed. Start, reject and abort each report
 * ECLTransactionAlreadyCompleted to the listener at once, and isAvailable reports false so no new
 * work is accepted.
 */
package com.fenterio.commerce;

import java.util.Collections;

/**
 * State of a completed transaction. Every action fails with ECLTransactionAlreadyCompleted.
 */
class CompletedTransactionRejector implements TransactionStarter {
    @Override
    public void startTransaction(BaseTransaction transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener, TransactionProcessor processor) {
        // The failure is delivered synchronously on the caller's thread as a one-element error
        // list; the processor argument is never used.
        listener.transactionDidFail(transaction, tender, Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionAlreadyCompleted)));
    }

    @Override
    public void rejectTransaction(BaseTransaction transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener, TransactionProcessor processor) {
        listener.transactionDidFail(transaction, tender, Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionAlreadyCompleted)));
    }

    @Override
    public void abortTransaction(BaseTransaction transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener, TransactionProcessor processor) {
        listener.transactionDidFail(transaction, tender, Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionAlreadyCompleted)));
    }

    @Override
    public boolean isAvailable() {
        // Reports this state as not able to take a new transaction.
        return false;
    }
}
