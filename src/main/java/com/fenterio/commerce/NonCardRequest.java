package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;

/**
 * Handles the gateway's answer to a transaction paid other than by card: the outcome carries the
 * tender's own type.
 */
class NonCardRequest extends TransactionResponseHandler {

    private final ECLTenderInterface tender;

    NonCardRequest(ECLTransactionProcessingListener listener, ECLTransactionInterface transaction, ECLTenderInterface tender,
            ECLCurrencyCode currencyCode, HttpTransportClient client) {
        super(listener, transaction, tender, currencyCode, client);
        this.tender = tender;
    }

    @Override
    protected void handleResponse(ConvergeTransactionRequest transactionRequest) {
        notifyComplete(ResponseMapper.buildTransactionOutcome(transactionRequest.response, tender.getType(), currencyCode));
    }
}
