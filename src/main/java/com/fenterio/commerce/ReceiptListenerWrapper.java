package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Posts the receipt events to the application's listener on its dispatcher.
 */
class ReceiptListenerWrapper implements ECLReceiptProcessingListener {
    private final ECLReceiptProcessingListener listener;
    private final ECLDispatcher dispatcher;

    ReceiptListenerWrapper(ECLReceiptProcessingListener listener, ECLDispatcher dispatcher) {
        this.listener = listener;
        this.dispatcher = dispatcher;
    }

    @Override
    public void receiptDidSucceed(ECLReceiptInterface receipt, ECLReceiptOutputType outputType) {
        if (listener != null) {
            dispatcher.postRunnable(() -> listener.receiptDidSucceed(receipt, outputType));
        }
    }

    @Override
    public void receiptDidFail(ECLReceiptInterface receipt, ECLReceiptOutputType outputType, ECCError error) {
        if (listener != null) {
            dispatcher.postRunnable(() -> listener.receiptDidFail(receipt, outputType, error));
        }
    }
}
