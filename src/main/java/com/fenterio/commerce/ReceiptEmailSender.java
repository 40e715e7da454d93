package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Sends one e-mail receipt request and tells the listener whether the gateway took it.
 */
class ReceiptEmailSender implements ECCTransportReceiver {

    private final EmailReceiptRequest request;
    private final ECLReceiptProcessingListener listener;
    private ECLReceiptInterface receipt;

    public ReceiptEmailSender(EmailReceiptRequest request, ECLReceiptProcessingListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void send(HttpTransportClient transport, ReceiptEntity receipt) {
        this.receipt = receipt;
        transport.send(request, this);
    }

    @Override
    public void requestDone(TransportRequest done) {
        TransactionResponse response = request.getResponse();
        if (request.getError() != null) {
            listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL, request.getError());
        } else if (response != null && "0".equals(response.ssl_result)) {
            listener.receiptDidSucceed(receipt, ECLReceiptOutputType.EMAIL);
        } else {
            listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
        }
    }

    @Override
    public void requestCancelled(TransportRequest cancelled) {
        listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    }

    @Override
    public void requestNotIssued(TransportRequest notIssued, ECCError error) {
        listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL, error);
    }
}
