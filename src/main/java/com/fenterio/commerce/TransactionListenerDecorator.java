/*
 * Wraps a transaction listener so that completion, cancellation and failure first move the
 * transaction to its finished state and tell the processor, then pass the event on. All other
 * callbacks are forwarded to the delegate unchanged.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLConnectionMethod;

import java.util.List;

class TransactionListenerDecorator extends ECLTransactionProcessingListener {
    private ECLTransactionProcessingListener delegate;
    private TransactionProcessor processor;

    TransactionListenerDecorator(ECLTransactionProcessingListener delegate,
                                 TransactionProcessor processor) {
        this.delegate = delegate;
        this.processor = processor;
    }

    /**
     * Runs before the delegate is called, so the delegate already sees a finished transaction and
     * a processor that has been told.
     */
    private void finishTransaction(BaseTransaction transaction) {
        transaction.enterFinishedState();
        processor.transactionFinished();
    }

    @Override
    public void uponSearchingDevice(ECLConnectionMethod connectionMethod) {
        delegate.uponSearchingDevice(connectionMethod);
    }

    @Override
    public void transactionDidComplete(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                       ECLTransactionOutcome transactionOutcome) {
        // The transaction must be a BaseTransaction. Any other implementation throws
        // ClassCastException before the delegate is notified.
        finishTransaction((BaseTransaction) transaction);
        delegate.transactionDidComplete(transaction, tender, transactionOutcome);
    }

    @Override
    public void transactionDidCancel(ECLTransactionInterface transaction, ECLTenderInterface tender) {
        finishTransaction((BaseTransaction) transaction);
        delegate.transactionDidCancel(transaction, tender);
    }

    @Override
    public void transactionDidFail(ECLTransactionInterface transaction, ECLTenderInterface tender, List<ECCError> errors) {
        finishTransaction((BaseTransaction) transaction);
        // The error list is passed on as given. StandardTransactionStarter sends a one-element
        // immutable list.
        delegate.transactionDidFail(transaction, tender, errors);
    }

    @Override
    public void shouldProvideInformation(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                         ECLTransactionRequirementsInterface transactionRequirements, ECLTenderRequirementsInterface tenderRequirements) {
        // Information requests are not terminal, so the transaction keeps its current state.
        delegate.shouldProvideInformation(transaction, tender, transactionRequirements, tenderRequirements);
    }

    @Override
    public void shouldSetCardReaderToUse(ECLTransactionInterface transaction, ECLTenderInterface tender, List<String> availableCardReaders) {
        delegate.shouldSetCardReaderToUse(transaction, tender, availableCardReaders);
    }

    @Override
    public void transactionProgress(ECLTransactionProgress progress, ECLTransactionInterface transaction, ECLTenderInterface tender) {
        delegate.transactionProgress(progress, transaction, tender);
    }
}
