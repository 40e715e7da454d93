/*
 * Wraps a search listener so that each success or failure callback is posted as a runnable to the
 * given dispatcher instead of running on the caller's thread. The criteria, results and error are
 * captured by the lambdas and handed to the wrapped listener unchanged.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.util.List;

/**
 * Forwards search results to the wrapped search listener through the given dispatcher.
 */
class DispatchingSearchListener implements ECLTransactionSearchListener {
    private ECLTransactionSearchListener listener;
    private ECLDispatcher dispatcher;


    DispatchingSearchListener(ECLTransactionSearchListener listener, ECLDispatcher dispatcher) {
        this.listener = listener;
        this.dispatcher = dispatcher;
    }


    @Override
    public void transactionSearchDidSucceed(final ECLTransactionSearchCriteriaInterface criteria, final List<ECLTransactionSearchResult> transactionSearchResults) {
        // The lambda captures the list reference, so the wrapped listener sees the same list
        // object passed in here.
        dispatcher.postRunnable(() -> listener.transactionSearchDidSucceed(criteria, transactionSearchResults));
    }


    @Override
    public void transactionSearchDidFail(final ECLTransactionSearchCriteriaInterface criteria, final ECCError anError) {
        dispatcher.postRunnable(() -> listener.transactionSearchDidFail(criteria, anError));
    }
}
