/*
 * When an error has already been recorded, this state tags an arriving EMV outcome with that error
 * and cancels it; every other event keeps the parent's handling.
 */
package com.fenterio.commerce;

class CardReaderErrorWhileEmvTransactionWaitingOnResponseState extends CardReaderEmvTransactionWaitingOnResponseState {

	@Override
	public void handleEmvOutcome(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECLEmvCardTransactionOutcome outcome, final CardReaderStateMachine.TransactionStateListener listener) {
		outcome.setError(listener.getError());

		// Only an approved outcome is reversed; a declined one is cancelled unchanged.
		if (outcome.isApproved()) {
			outcome.reverse();
		}

		cardReader.getImpl().cancelTransactionAfterEmvAuthorizationWithOutcome(listener, (CardReaderTransaction)transaction, outcome);
	}
}
