package com.fenterio.commerce;

import java.util.Collections;

/**
 * State of a transaction being processed: it cannot be started again, and it may be cancelled.
 */
class ProcessingState implements TransactionStarter {

    @Override
    public void startTransaction(BaseTransaction transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener, TransactionProcessor processor) {
        listener.transactionDidFail(transaction, tender, Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation)));
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void rejectTransaction(BaseTransaction transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener, TransactionProcessor processor) {
        listener.transactionDidFail(transaction, tender, Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation)));
    }

    @Override
    public void abortTransaction(BaseTransaction transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener, TransactionProcessor processor) {
        processor.cancelTransaction(transaction, (AbstractTender) tender, listener);
    }
}
