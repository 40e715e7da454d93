package com.fenterio.commerce;

/**
 * A transaction handed to a card reader, with the details the reader runs it with.
 */
abstract class CardReaderTransaction implements ECLCardReaderTransactionInterface {

    private final ECLCardReaderTransactionDetails details;

    CardReaderTransaction(ECLCardReaderTransactionDetails details) {
        this.details = details;
    }

    @Override
    public ECLCardReaderTransactionDetails getDetails() {
        return details;
    }
}
