/*
 * Wraps one MAC-value listener and forwards its calculated-value, error and progress callbacks
 * through the dispatcher. Each callback posts a lambda carrying the reader and payload unchanged
 * to the single wrapped listener.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class MacValueListenerDispatcher implements ECLCardReaderCalculateMacValueListener {

    ECLDispatcher dispatcher;
    ECLCardReaderCalculateMacValueListener listener;

    MacValueListenerDispatcher(ECLCardReaderCalculateMacValueListener listener, ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.listener = listener;
    }

    @Override
    public void cardReaderCalculatedMacValue(final ECLCardReaderInterface reader, final ECLMacValueData value) {
        dispatcher.postRunnable(() -> listener.cardReaderCalculatedMacValue(reader, value));
    }

    @Override
    public void cardReaderCalculateMacValueError(final ECLCardReaderInterface reader, final ECCError error) {
        dispatcher.postRunnable(() -> listener.cardReaderCalculateMacValueError(reader, error));
    }

    @Override
    public void cardReaderProgress(final ECLCardReaderInterface reader, final ECLTransactionProgress progress) {
        dispatcher.postRunnable(() -> listener.cardReaderProgress(reader, progress));
    }
}
