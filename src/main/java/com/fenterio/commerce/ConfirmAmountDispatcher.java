/*
 * Wraps one amount-confirmation listener and forwards its result, error and progress callbacks
 * through the dispatcher. Each call posts a lambda that carries the reader and payload unchanged
 * to the single wrapped listener. The posted calls keep the order in which postRunnable was
 * called.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class ConfirmAmountDispatcher implements ECLCardReaderConfirmAmountListener {

    ECLDispatcher dispatcher;
    ECLCardReaderConfirmAmountListener listener;

    ConfirmAmountDispatcher(ECLCardReaderConfirmAmountListener listener, ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.listener = listener;
    }

    @Override
    public void cardReaderProvidedAmountConfirmationResult(final ECLCardReaderInterface reader, final ECLCardReaderAmountConfirmationResult result) {
        // The confirmation result object is captured by reference, so the listener sees whatever
        // state it has when the Runnable runs.
        dispatcher.postRunnable(() -> listener.cardReaderProvidedAmountConfirmationResult(reader, result));
    }

    @Override
    public void cardReaderConfirmAmountError(final ECLCardReaderInterface reader, final ECCError error) {
        dispatcher.postRunnable(() -> listener.cardReaderConfirmAmountError(reader, error));
    }

    @Override
    public void cardReaderProgress(final ECLCardReaderInterface reader, final ECLTransactionProgress progress) {
        dispatcher.postRunnable(() -> listener.cardReaderProgress(reader, progress));
    }
}
