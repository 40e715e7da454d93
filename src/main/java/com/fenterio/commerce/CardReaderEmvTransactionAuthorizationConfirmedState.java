/*
 * Handles events for an EMV transaction whose authorization has already been confirmed. A cancel
 * goes to the implementation's post-authorization cancel. Later EMV or mag stripe outcomes,
 * outcome errors, application selections and session keys are dropped. Authorization, failure,
 * completion, disconnect and start requests are each answered with one listener callback, so the
 * listener, not this class, decides what happens next.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;

import java.util.List;

class CardReaderEmvTransactionAuthorizationConfirmedState extends CardReaderTransactionInProgressState {

	@Override
	public void cancelTransaction(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final CardReaderStateMachine.TransactionStateListener listener, final boolean shouldForceIfCancelFails) {
		// Cancellation takes the post-authorization path, and shouldForceIfCancelFails is not
		// passed on. The cast requires the transaction to be a CardReaderTransaction; any other
		// implementation throws ClassCastException here.
		cardReader.getImpl().cancelTransactionAfterEmvAuthorization(listener, (CardReaderTransaction)transaction);
	}

	/**
	 * Outcomes, errors and application selections that arrive after confirmation are swallowed; no
	 * listener method is called, so the caller is not notified about them.
	 */
	@Override
	public void handleEmvOutcome(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECLEmvCardTransactionOutcome outcome, final CardReaderStateMachine.TransactionStateListener listener) { }

	@Override
	public void handleMagStripeOutcome(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECLCardTransactionOutcome cardTransactionOutcome, final CardReaderStateMachine.TransactionStateListener listener) { }

	@Override
	public void handleOutcomeError(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECCError error, final CardReaderStateMachine.TransactionStateListener listener) { }

	@Override
	public void handleApplicationSelection(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECLEmvApplication application, final CardReaderStateMachine.TransactionStateListener listener) { }

	@Override
	public void authorizeTransaction(final CardReader cardReader, final CardReaderStateMachine.TransactionAuthorizationListener listener, final ECLCardReaderTransactionInterface transaction, final ECLTransactionOutcome outcome) {
		// A further authorization request is answered with ignore. The EMV waiting state answers
		// disallow and the mag stripe waiting state answers allow.
		listener.ignore();
	}

	@Override
	public void ignoreSessionKeys(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final List<ECLSessionKey> sessionKeys, final CardReaderStateMachine.TransactionStateListener listener) { }

	@Override
	public void failTransaction(final ECCError error, final CardReaderStateMachine.TransactionFailedListener listener) {
		// The error argument is not forwarded; the listener only learns that a failure was
		// requested.
		listener.failed();
	}

	@Override
	public void completeTransaction(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECLTransactionOutcome outcome, final CardReaderStateMachine.TransactionCompletedListener listener) {
		listener.completed();
	}

	@Override
	public void handleDisconnected(final CardReader cardReader, final CardReaderStateMachine.DisconnectedStateListener listener) {
		// Disconnects get a callback specific to this state rather than the plain disconnected()
		// used by the initialized states.
		listener.disconnectAfterEmvConfirmation();
	}

	@Override
	public void startTransaction(final CardReader cardReader, final CardReaderStateMachine.TransactionStateListener listener, final ECLCardReaderTransactionDetails transactionDetails) {
		// Starting another transaction is answered with inProgress, and the implementation is not
		// called.
		listener.inProgress();
	}
}
