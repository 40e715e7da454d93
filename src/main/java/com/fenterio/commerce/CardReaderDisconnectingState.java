/*
 * Handles requests while a disconnect is under way: connect, initialize and update all fail at
 * once with the disconnecting error, a repeated disconnect reports in progress, and update success
 * or failure callbacks are ignored. Reboot and status refresh are still passed to the
 * implementation after a started notice, and the reader never counts as initialized.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class CardReaderDisconnectingState extends CardReaderState {
    @Override
    protected ECCError stateError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnecting);
    }

    @Override
    public void connect(CardReader cardReader, CardReaderStateMachine.StateListener connectListener) {
        // The listener gets failed here, not in progress as in the connecting state.
        connectListener.failed(stateError());
    }

    @Override
    public void disconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener disconnectedListener) {
        disconnectedListener.disconnected();

    }

    @Override
    public void initialize(CardReader cardReader, CardReaderStateMachine.StateListener initializeListener) {
        initializeListener.failed(stateError());
    }

    @Override
    public void disconnect(CardReader cardReader, CardReaderStateMachine.StateListener disconnectListener) {
        // A second disconnect request does not restart the implementation's disconnect; it only
        // reports in progress.
        disconnectListener.inProgress();
    }

    @Override
    public void update(CardReader cardReader, CardReaderStateMachine.StateListener updateListener, boolean skipOldKeysCheck) {
        // Update is refused here regardless of the implementation flag the other states check.
        updateListener.failed(stateError());
    }

    @Override
    public void updateSucceeded(CardReader cardReader, ECLCardReaderListener listener) {
        //nothing to do while disconnecting
    }

    @Override
    public void updateFailed(CardReader cardReader, ECLCardReaderListener listener, ECCError error) {
        //nothing to do while disconnecting
    }

    @Override
    public void reboot(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        // Reboot is still allowed mid-disconnect and goes straight to the implementation.
        listener.started();
        cardReader.getImpl().reboot(listener);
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
