package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Hands the transactions a search found, or why it failed, to the search listener.
 */
class SearchCallback implements ECCTransportReceiver {
    private final ECLTransactionSearchListener listener;
    private final ECLTransactionSearchCriteriaInterface criteria;

    SearchCallback(ECLTransactionSearchListener listener, ECLTransactionSearchCriteriaInterface criteria) {
        this.listener = listener;
        this.criteria = criteria;
    }

    @Override
    public void requestDone(TransportRequest request) {
        if (request.getError() != null) {
            listener.transactionSearchDidFail(criteria, request.getError());
        } else if (request instanceof SearchRequest) {
            SearchRequest search = (SearchRequest) request;
            listener.transactionSearchDidSucceed(criteria, ResponseMapper.mapSearchResults(search.getResults(), search.getCurrencyCode()));
        } else {
            listener.transactionSearchDidFail(criteria, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseWrongRecipient));
        }
    }

    @Override
    public void requestCancelled(TransportRequest request) {
        listener.transactionSearchDidFail(criteria, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    }

    @Override
    public void requestNotIssued(TransportRequest request, ECCError error) {
        listener.transactionSearchDidFail(criteria, error);
    }
}
