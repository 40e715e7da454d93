/*
 * Handles an EMV outcome that arrives after the transaction was cancelled. It sets a canceled
 * error on the outcome and always passes it to the implementation's cancel-after-authorization
 * call, reversing it first when it was approved.
 */
package com.fenterio.commerce;

class CardReaderCanceledEmvTransactionWaitingOnResponseState extends CardReaderEmvTransactionWaitingOnResponseState {

    @Override
    public void handleEmvOutcome(CardReader cardReader,
                                 ECLCardReaderTransactionInterface transactionInterface, ECLEmvCardTransactionOutcome emvOutcome,
                                 CardReaderStateMachine.TransactionStateListener transactionStateListener) {

        //since transaction is cancelled
        emvOutcome.setError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
		//if the transaction has been approved, do a reversal
        if (emvOutcome.isApproved()) {
			// Only approved outcomes are reversed; both branches then make the same cancel call.
			emvOutcome.reverse();
			cardReader.getImpl().cancelTransactionAfterEmvAuthorizationWithOutcome(transactionStateListener, (CardReaderTransaction) transactionInterface, emvOutcome);
		}else {
            cardReader.getImpl().cancelTransactionAfterEmvAuthorizationWithOutcome(transactionStateListener, (CardReaderTransaction) transactionInterface, emvOutcome);
        }
    }
}
