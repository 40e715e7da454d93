/*
 * Handles requests while the reader is still initializing. Disconnect, reboot, pairing and status
 * refresh are forwarded to the device. Update is refused with a not-initialized error, and another
 * initialize call is answered with inProgress.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class CardReaderInitializingState extends CardReaderState {

	@Override
	public void alreadyThereConnect(final CardReader cardReader, final CardReaderStateMachine.StateListener listener) {
		listener.alreadyThere();
	}

	/**
	 * This code makes the update refusal below report ECLCardReaderNotInitialized.
	 */
	@Override
	protected ECCError createNotInitializedError() {
		return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNotInitialized);
	}

	@Override
	public boolean isInitialized() {
		return false;
	}

	@Override
	public void handleDisconnected(final CardReader cardReader, final CardReaderStateMachine.DisconnectedStateListener listener) {
		listener.disconnected();
	}

	/**
	 * A repeated initialize call does not start a second initialization; it only reports
	 * inProgress.
	 */
	@Override
	public void initialize(final CardReader cardReader, final CardReaderStateMachine.StateListener listener) {
		listener.inProgress();
	}

	@Override
	public void disconnect(final CardReader cardReader, final CardReaderStateMachine.StateListener listener) {
		listener.started();
		cardReader.getImpl().disconnect(listener);
	}

	/**
	 * Initialization and update-error notifications are dropped in this state, so the
	 * ECLCardReaderListener receives nothing.
	 */
	@Override
	public void notifyInitialized(final CardReader cardReader, final ECLCardReaderListener listener) {}

	@Override
	public void notifyUpdateError(final CardReader cardReader, final ECLCardReaderListener listener, final ECCError error) {}

	@Override
	public void update(final CardReader cardReader, final CardReaderStateMachine.StateListener listener, final boolean forceUpdate) {
		// The update is refused at once, and the implementation is never called.
		listener.failed(createNotInitializedError());
	}

	@Override
	public void reboot(final CardReader cardReader, final CardReaderStateMachine.StateListener listener) {
		listener.started();
		cardReader.getImpl().reboot(listener);
	}

	/**
	 * Pairing is forwarded without listener.started(), as in the initialized state.
	 */
	@Override
	public void pair(final CardReader cardReader, final CardReaderStateMachine.StateListener listener) {
		cardReader.getImpl().pair(listener);
	}

	@Override
	public void refreshStatus(final CardReader cardReader, final CardReaderStateMachine.DeviceStatusStateListener listener) {
		listener.started();
		cardReader.getImpl().refreshStatus(listener);
	}
}
