package com.fenterio.commerce;

import java.util.Collections;

/**
 * State of a transaction waiting for the application's confirmation: starting it again sends it
 * on, and it may still be cancelled.
 */
class ConfirmState implements TransactionStarter {

    @Override
    public void startTransaction(BaseTransaction transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener, TransactionProcessor processor) {
        transaction.enterProcessingState();
        processor.continueTransaction(transaction, (AbstractTender) tender, listener);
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
