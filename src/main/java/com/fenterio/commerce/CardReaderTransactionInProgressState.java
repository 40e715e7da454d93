package com.fenterio.commerce;

/**
 * A state of a reader that is running a transaction: it is initialized, and requests other than
 * those about the transaction fail because the reader is busy.
 */
abstract class CardReaderTransactionInProgressState extends CardReaderState {

    @Override
    protected com.fenterio.commerce.common.ECCError stateError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnavailable);
    }

    @Override
    public boolean isInitialized() {
        return true;
    }
}
