/*
 * Passes every listener callback straight to the wrapped listener on the calling thread, with no
 * logging, no dispatching and no change to the arguments.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLConnectionMethod;

import java.util.List;

/**
 * The same listener type as the one it wraps, so it can stand wherever a processing listener is
 * expected; unlike DispatchingLoggingListener, it calls the delegate directly.
 */
class ForwardingTransactionListener extends ECLTransactionProcessingListener {

    private ECLTransactionProcessingListener delegate;

    /**
     * The delegate is not checked; a null delegate throws NullPointerException at the first
     * callback.
     */
    ForwardingTransactionListener(final ECLTransactionProcessingListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void uponSearchingDevice(final ECLConnectionMethod connectionMethod) {
        delegate.uponSearchingDevice(connectionMethod);

    }

    @Override
    public void transactionDidComplete(final ECLTransactionInterface transaction, final ECLTenderInterface tender, final ECLTransactionOutcome outcome) {
        delegate.transactionDidComplete(transaction, tender, outcome);
    }

    @Override
    public void transactionDidCancel(final ECLTransactionInterface transaction, final ECLTenderInterface tender) {
        delegate.transactionDidCancel(transaction, tender);
    }

    @Override
    public void transactionDidFail(final ECLTransactionInterface transaction, final ECLTenderInterface tender, final List<ECCError> errors) {
        delegate.transactionDidFail(transaction, tender, errors);
    }

    @Override
    public void shouldProvideInformation(final ECLTransactionInterface transaction, final ECLTenderInterface tender, final ECLTransactionRequirementsInterface transactionRequirements, final ECLTenderRequirementsInterface tenderRequirements) {
        delegate.shouldProvideInformation(transaction, tender, transactionRequirements, tenderRequirements);
    }

    @Override
    public void shouldSetCardReaderToUse(final ECLTransactionInterface transaction, final ECLTenderInterface tender, final List<String> cardReadersAvailable) {
        delegate.shouldSetCardReaderToUse(transaction, tender, cardReadersAvailable);

    }

    @Override
    public void transactionProgress(final ECLTransactionProgress progress, final ECLTransactionInterface transaction, final ECLTenderInterface tender) {
        delegate.transactionProgress(progress, transaction, tender);
    }
}
