/*
 * Starts a transaction by putting it into its start state, preparing the processor, validating,
 * and then either processing it or reporting the validation error. Every listener callback for a
 * started transaction passes through a TransactionListenerDecorator, so terminal outcomes also
 * finish the transaction and notify the processor. Reject and abort report an unavailable error
 * straight to the caller's listener. This starter reports itself as not available.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.util.Collections;

class StandardTransactionStarter implements TransactionStarter {
    @Override
    public void startTransaction(BaseTransaction transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener,
                                 TransactionProcessor processor) {

        // The processor decides which start state to use, and this must happen before
        // prepareTransaction and validation run.
        if (processor.useAlternateStartState()) {
            transaction.enterAlternateStartState();
        } else {
            transaction.enterStartState();
        }

        processor.prepareTransaction();
        // The decorator is built before validation, so even a validation failure goes through
        // finishTransaction and processor.transactionFinished.
        TransactionListenerDecorator decorator = new TransactionListenerDecorator(listener, processor);

        // Only the single error from getError is considered. A null error means validation passed.
        ECLValidationErrors errors = processor.validateTransaction(transaction, tender);
        ECCError error = errors.getError();
        if (error == null) {
            // The tender is cast to AbstractTender, so any tender passed here must extend it or a
            // ClassCastException is thrown.
            processor.processTransaction(transaction, (AbstractTender) tender, decorator);
        } else {
            decorator.transactionDidFail(transaction, tender, Collections.singletonList(error));
        }
    }

    @Override
    public void rejectTransaction(BaseTransaction transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener, TransactionProcessor processor) {
        // Unlike startTransaction, this calls the raw listener, so the transaction is not moved to
        // its finished state and the processor is not told it finished.
        listener.transactionDidFail(transaction, tender,
                Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionUnavailable)));
    }

    @Override
    public void abortTransaction(BaseTransaction transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener, TransactionProcessor processor) {
        listener.transactionDidFail(transaction, tender,
                Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionUnavailable)));
    }

    @Override
    public boolean isAvailable() {
        // Always false.
        return false;
    }
}
