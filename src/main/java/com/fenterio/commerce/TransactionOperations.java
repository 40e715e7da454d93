/*
 * Declares the execute, retry and cancel operations on a transaction. Each takes the processor,
 * the transaction, an AbstractTender and the listener that receives the outcome.
 */
package com.fenterio.commerce;

interface TransactionOperations {
    void execute(final TransactionProcessor processor,
                 final BaseTransaction transaction,
                 final AbstractTender tender,
                 ECLTransactionProcessingListener listener);

    void retry(final TransactionProcessor processor,
               final BaseTransaction transaction,
               final AbstractTender tender,
               ECLTransactionProcessingListener listener);

    void cancel(final TransactionProcessor processor,
                final BaseTransaction transaction,
                final AbstractTender tender,
                ECLTransactionProcessingListener listener);
}
