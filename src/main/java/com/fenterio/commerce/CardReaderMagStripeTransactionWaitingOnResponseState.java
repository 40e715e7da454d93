/*
 * Handles events while a mag stripe transaction waits for its response. The mag stripe outcome and
 * its errors go to the implementation's mag stripe handlers. An EMV outcome or an application
 * selection arriving now is out of sequence and is reported as ECLTransactionIncorrectContinuation
 * through the mag stripe error handler. Authorization is allowed, failure and completion are
 * reported directly, and session keys are ignored.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;

import java.util.List;

class CardReaderMagStripeTransactionWaitingOnResponseState extends CardReaderTransactionInProgressState {

	/**
	 * Unlike the EMV waiting state, the listener is not told that an outcome is being handled
	 * before the call is delegated.
	 */
	@Override
	public void handleMagStripeOutcome(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECLCardTransactionOutcome outcome, final CardReaderStateMachine.TransactionStateListener listener) {
		CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
		cardReader.getImpl().handleMagStripeTransactionOutcome(listener, cardReaderTransaction, outcome);
	}

	@Override
	public void handleOutcomeError(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECCError error, final CardReaderStateMachine.TransactionStateListener listener) {
		CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
		cardReader.getImpl().handleMagStripeTransactionOutcomeError(listener, cardReaderTransaction, error);
	}

	@Override
	public void handleEmvOutcome(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECLEmvCardTransactionOutcome outcome, final CardReaderStateMachine.TransactionStateListener listener) {
		CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
		// The EMV outcome itself is discarded; only the new error reaches the handler.
		cardReader.getImpl().handleMagStripeTransactionOutcomeError(listener, cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
	}

	@Override
	public void handleApplicationSelection(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECLEmvApplication application, final CardReaderStateMachine.TransactionStateListener listener) {
		CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
		// Application selection belongs to EMV, so it is rejected with the same error, and the
		// chosen application is discarded.
		cardReader.getImpl().handleMagStripeTransactionOutcomeError(listener, cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
	}

	@Override
	public void cancelTransaction(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final CardReaderStateMachine.TransactionStateListener listener, final boolean shouldForceIfCancelFails) {
		// The force flag is forwarded, but unlike the EMV waiting state the listener is not
		// separately told about the cancel.
		cardReader.getImpl().cancelTransactionWaitingOnMagStripeOutcome(listener, (CardReaderTransaction)transaction, shouldForceIfCancelFails);
	}

	@Override
	public void failTransaction(final ECCError error, final CardReaderStateMachine.TransactionFailedListener listener) {
		// Failure is reported at once with failed(), where the EMV waiting state answers
		// waitingForEmvResponse; the error is not passed on.
		listener.failed();
	}

	@Override
	public void completeTransaction(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECLTransactionOutcome outcome, final CardReaderStateMachine.TransactionCompletedListener listener) {
		listener.completed();
	}

	@Override
	public void authorizeTransaction(final CardReader cardReader, final CardReaderStateMachine.TransactionAuthorizationListener listener, final ECLCardReaderTransactionInterface transaction, final ECLTransactionOutcome outcome) {
		// Authorization is allowed in this phase, whereas the EMV waiting state disallows it.
		listener.allow();
	}

	@Override
	public void handleDisconnected(final CardReader cardReader, final CardReaderStateMachine.DisconnectedStateListener listener) {
		// Disconnect uses the callback specific to the mag stripe response phase.
		listener.disconnectAfterMagStripeResponse();
	}

	/**
	 * Session keys are ignored without any listener callback.
	 */
	@Override
	public void ignoreSessionKeys(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final List<ECLSessionKey> sessionKeys, final CardReaderStateMachine.TransactionStateListener listener) { }
}
