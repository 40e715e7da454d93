/*
 * Handles events while an EMV transaction waits for its response from the reader. An EMV outcome,
 * an outcome error or an application selection is cast to CardReaderTransaction and handed to the
 * matching EMV handler on cardReader.getImpl(). Outcome and error handling first tell the listener
 * that the outcome is being handled. A transport communication failure is split off to its own
 * handler. A mag stripe outcome in this phase is turned into an
 * ECLTransactionIncorrectContinuation error. Authorization is disallowed until the response
 * arrives.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;

import java.util.List;

class CardReaderEmvTransactionWaitingOnResponseState extends CardReaderTransactionInProgressState {

	@Override
	public void handleEmvOutcome(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECLEmvCardTransactionOutcome outcome, final CardReaderStateMachine.TransactionStateListener listener) {
		// The listener is notified before the implementation is given the outcome; the error path
		// below keeps the same order.
		listener.handlingEmvTransactionOutcome();

		CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
		cardReader.getImpl().handleEmvTransactionOutcome(listener, cardReaderTransaction, outcome);
	}

	@Override
	public void handleOutcomeError(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECCError error, final CardReaderStateMachine.TransactionStateListener listener) {
		listener.handlingEmvTransactionOutcome();

		CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
		// Only an ECLCommerceError whose code is ECLTransportCommunicationFailure takes the
		// transport handler and returns early. Any other ECCError subtype or code, and a null
		// error (instanceof is false for null), falls through to the general outcome-error
		// handler.
		if (error instanceof ECLCommerceError) {
			final ECLCommerceError.Codes code = ((ECLCommerceError)error).getCode();
			if (code == ECLCommerceError.Codes.ECLTransportCommunicationFailure) {
				cardReader.getImpl().handleEmvTransactionTransportCommunicationError(listener, cardReaderTransaction, error);
				return;
			}
		}

		cardReader.getImpl().handleEmvTransactionOutcomeError(listener, cardReaderTransaction, error);
	}

	@Override
	public void handleApplicationSelection(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECLEmvApplication application, final CardReaderStateMachine.TransactionStateListener listener) {
		// Unlike the two outcome handlers, application selection does not call
		// handlingEmvTransactionOutcome first.
		CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
		cardReader.getImpl().handleEmvApplicationSelection(listener, cardReaderTransaction, application);
	}

	@Override
	public void handleMagStripeOutcome(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECLCardTransactionOutcome outcome, final CardReaderStateMachine.TransactionStateListener listener) {
		CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
		// A mag stripe outcome does not fit an EMV exchange, so it is reported on the EMV error
		// path as ECLTransactionIncorrectContinuation. The received outcome itself is discarded.
		cardReader.getImpl().handleEmvTransactionOutcomeError(listener, cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
	}

	@Override
	public void cancelTransaction(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final CardReaderStateMachine.TransactionStateListener listener, final boolean shouldForceIfCancelFails) {
		// The implementation's cancel runs first; the listener is then told about the cancel with
		// the same uncast transaction and force flag.
		cardReader.getImpl().cancelTransactionWaitingOnEmvOutcome(listener, (CardReaderTransaction)transaction, shouldForceIfCancelFails);
		listener.cancelWhileWaitingForEmvResponse(transaction, shouldForceIfCancelFails);
	}

	@Override
	public void failTransaction(final ECCError error, final CardReaderStateMachine.TransactionFailedListener listener) {
		// A fail request is not reported as a failure here. The listener hears
		// waitingForEmvResponse, and the error is unused.
		listener.waitingForEmvResponse();
	}

	@Override
	public void completeTransaction(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final ECLTransactionOutcome outcome, final CardReaderStateMachine.TransactionCompletedListener listener) {
		// Completion is still reported directly while the response is outstanding.
		listener.completed();
	}

	@Override
	public void authorizeTransaction(final CardReader cardReader, final CardReaderStateMachine.TransactionAuthorizationListener listener, final ECLCardReaderTransactionInterface transaction, final ECLTransactionOutcome outcome) {
		// Authorization is refused while the EMV response is still outstanding.
		listener.disallow();
	}

	@Override
	public void handleDisconnected(final CardReader cardReader, final CardReaderStateMachine.DisconnectedStateListener listener) {
		// Disconnect uses a callback specific to this waiting phase.
		listener.disconnectAfterEmvResponse();
	}

	/**
	 * Session keys are ignored without any listener callback.
	 */
	@Override
	public void ignoreSessionKeys(final CardReader cardReader, final ECLCardReaderTransactionInterface transaction, final List<ECLSessionKey> sessionKeys, final CardReaderStateMachine.TransactionStateListener listener) { }
}
