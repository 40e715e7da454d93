/*
 * Card reader transaction that only passes its details to CardReaderTransaction.
 */
package com.fenterio.commerce;

class SimulatedCardReaderTransaction extends CardReaderTransaction {

    SimulatedCardReaderTransaction(ECLCardReaderTransactionDetails details) {
        super(details);
    }

}
