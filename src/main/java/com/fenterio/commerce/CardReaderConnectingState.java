/*
 * Handles requests while a connection is still being set up: connect and initialize only report in
 * progress, stateError is not-connected and the reader never counts as initialized. Disconnect,
 * reboot and status refresh send started and delegate to the implementation. Updates follow the
 * implementation flag, and their outcomes are handled as in the connected state, with success
 * restarting connectAndInitialize(true) and failure going to the connection error callback.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class CardReaderConnectingState extends CardReaderState {

    @Override
    protected ECCError stateError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNotConnected);
    }

    @Override
    public void connect(CardReader cardReader, CardReaderStateMachine.StateListener connectListener) {
        //we just wait around until we're done
        connectListener.inProgress();
    }

    @Override
    public void disconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener disconnectedStateListener) {
        disconnectedStateListener.disconnected();
    }

    /**
     * Unlike the disconnected state, initialize is not refused while connecting.
     */
    @Override
    public void initialize(CardReader cardReader, CardReaderStateMachine.StateListener initializeListener) {
        //still connecting, report it as in progress
        initializeListener.inProgress();

    }

    @Override
    public void disconnect(CardReader cardReader, CardReaderStateMachine.StateListener disconnectListener) {
        // Disconnect is allowed mid-connect and goes to the implementation right away.
        disconnectListener.started();
        cardReader.getImpl().disconnect(disconnectListener);
    }

    @Override
    public void update(CardReader cardReader, CardReaderStateMachine.StateListener updateListener, boolean skipOldKeysCheck) {
        if (cardReader.canUpdateWhileDisconnected2()) {
            updateListener.started();
            cardReader.getImpl().update(updateListener, skipOldKeysCheck);
        } else {
            // Without the implementation flag, update fails with this state's not-connected error.
            updateListener.failed(stateError());
        }
    }

    @Override
    public void updateSucceeded(CardReader cardReader, ECLCardReaderListener listener) {
        cardReader.connectAndInitialize(true);
    }

    @Override
    public void updateFailed(CardReader cardReader, ECLCardReaderListener listener, ECCError error) {
        listener.cardReaderConnectionOrInitializationError(cardReader, error);

    }

    @Override
    public void reboot(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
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
        // Status refresh works in every connection state shown here, each time with a started
        // notice first.
        listener.started();
        cardReader.getImpl().refreshStatus(listener);
    }
}
