/*
 * Validates transaction search criteria, then either reports the failure or hands the criteria to
 * the subclass's performSearch. Both paths use the caller's listener wrapped in a
 * DispatchingSearchListener built with the dispatcher. Cancelling delegates to the subclass's
 * stopSearch.
 */
package com.fenterio.commerce;

/**
 * Abstract class implementing the ECLHistorianInterface, a basic class to perform transaction searches.
 */

abstract class AbstractTransactionHistorian implements ECLHistorianInterface{

    private ECLDispatcher dispatcher;

    AbstractTransactionHistorian(ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    void setDispatcher(ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }


    @Override
    public void search(ECLTransactionSearchCriteriaInterface criteria, ECLTransactionSearchListener listener) {

        ECLValidationErrors errors = criteria.validate();
        // The wrapper is built with the dispatcher held at call time, so a later setDispatcher
        // does not change the dispatcher given to a search already started.
        DispatchingSearchListener dispatchingListener = new DispatchingSearchListener(listener,dispatcher);

        // A null or zero-count error set counts as valid. Otherwise errors.getError() goes to the
        // wrapped listener's failure callback and performSearch is never called.
        if(errors != null && errors.getCount() != 0 ) {
            dispatchingListener.transactionSearchDidFail(criteria, errors.getError());
        } else {

            performSearch(criteria, dispatchingListener);
        }
    }

    @Override
    public abstract ECLTransactionSearchCriteriaInterface transactionSearchCriteria();
    public abstract void performSearch(ECLTransactionSearchCriteriaInterface criteria, ECLTransactionSearchListener listener);

    @Override
    public void cancelSearch(){
        stopSearch();
    }
    public abstract void stopSearch();

}
