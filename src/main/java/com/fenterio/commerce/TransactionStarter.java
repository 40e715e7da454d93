/*
 * Declares how a transaction is started, rejected or aborted for a given processor and listener.
 * isAvailable tells whether starting is supported. StandardTransactionStarter returns false from
 * it.
 */
package com.fenterio.commerce;

interface TransactionStarter {
    void startTransaction(BaseTransaction transaction,
                          ECLTenderInterface tender,
                          ECLTransactionProcessingListener listener,
                          TransactionProcessor processor);

    boolean isAvailable();

    void rejectTransaction(BaseTransaction transaction,
                           ECLTenderInterface tender,
                           ECLTransactionProcessingListener listener,
                           TransactionProcessor processor);

    void abortTransaction(BaseTransaction transaction,
                          ECLTenderInterface tender,
                          ECLTransactionProcessingListener listener,
                          TransactionProcessor processor);
}
