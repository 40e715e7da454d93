/*
 * Adapts a cancel-retrieve-card-data listener so that both of its callbacks reach the wrapped
 * listener through the dispatcher, not on the caller's stack. The reader and error are captured
 * unchanged in each posted lambda.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class CancelRetrieveCardDataDispatcher implements ECLCardReaderCancelRetrieveCardDataListener {
    ECLDispatcher dispatcher;
    ECLCardReaderCancelRetrieveCardDataListener listener;

    CancelRetrieveCardDataDispatcher(ECLCardReaderCancelRetrieveCardDataListener listener, ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.listener = listener;
    }
    @Override
    public void cardReaderCancelRetrieveCardDataDidSucceed(final ECLCardReaderInterface reader) {
        dispatcher.postRunnable(() -> listener.cardReaderCancelRetrieveCardDataDidSucceed(reader));
    }

    @Override
    public void cardReaderCancelRetrieveCardDataDidFail(final ECLCardReaderInterface reader, final ECCError error) {
        dispatcher.postRunnable(() -> listener.cardReaderCancelRetrieveCardDataDidFail(reader, error));
    }
}
