/*
 * Handles requests when no connection exists: connect is the only call here that starts a
 * connection through the implementation, while initialize fails with not-connected and disconnect
 * reports already there. Updates may still run when the implementation allows it, and their
 * outcome goes to the listener's update callbacks, unlike the connected and connecting states,
 * which reconnect or report a connection error.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class CardReaderDisconnectedState extends CardReaderState {

	@Override
	protected ECCError stateError() {
		return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNotConnected);
	}

	@Override
	public void connect(CardReader cardReader, CardReaderStateMachine.StateListener connectListener) {
		connectListener.started();
		cardReader.getImpl().connect(connectListener);
	}

	@Override
	public void disconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener disconnectedListener) {
		//already disconnected. just notify the listener and continue on
		disconnectedListener.disconnected();
	}

	@Override
	public void initialize(CardReader cardReader, CardReaderStateMachine.StateListener initializeListener) {
		// Initialization needs a connection, so it fails at once without touching the
		// implementation.
		initializeListener.failed(stateError());
	}

	@Override
	public void disconnect(CardReader cardReader, CardReaderStateMachine.StateListener disconnectListener) {
		//already disconnected, but we should still send the callback
		disconnectListener.alreadyThere();
	}

	@Override
	public void update(CardReader cardReader, CardReaderStateMachine.StateListener updateListener, boolean skipOldKeysCheck) {
		if (cardReader.canUpdateWhileDisconnected2()) {
			updateListener.started();
			cardReader.getImpl().update(updateListener, skipOldKeysCheck);
		} else {
			// Without the implementation flag, update fails with not-connected.
			updateListener.failed(stateError());
		}
	}

	@Override
	public void updateSucceeded(CardReader cardReader, ECLCardReaderListener listener) {
		// No reconnect here: the success goes straight to the caller's listener.
		listener.cardReaderUpdateSucceeded(cardReader);
	}

	@Override
	public void updateFailed(CardReader cardReader, ECLCardReaderListener listener, ECCError error) {
		listener.cardReaderUpdateError(cardReader, error);
	}

	@Override
	public boolean isInitialized() {
		return false;
	}

	/**
	 * go ahead and kick off a device status refresh
	 *
	 * @param cardReader
	 * @param listener
	 */
	@Override
	public void refreshStatus(CardReader cardReader, CardReaderStateMachine.DeviceStatusStateListener listener) {
		listener.started();
		cardReader.getImpl().refreshStatus(listener);
	}
}
