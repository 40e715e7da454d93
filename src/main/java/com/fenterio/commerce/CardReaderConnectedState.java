/*
 * Handles card reader requests while a reader is connected but not initialized, which is why
 * stateError reports not-initialized and isInitialized is false. A repeated connect is answered as
 * already there; initialize, disconnect, reboot and status refresh send started and then pass the
 * same listener to the implementation. Updates run only when the implementation allows updates
 * while disconnected, and a successful one reconnects and reinitializes.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class CardReaderConnectedState extends CardReaderState {

    @Override
    protected ECCError stateError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNotInitialized);
    }

    @Override
    public void connect(CardReader cardReader, CardReaderStateMachine.StateListener connectListener) {
        //we're already connected, just call the listener back
        connectListener.alreadyThere();
    }

    @Override
    public void disconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener disconnectedListener) {
        disconnectedListener.disconnected();
    }

    @Override
    public void initialize(CardReader cardReader, CardReaderStateMachine.StateListener initializeListener) {
        initializeListener.started();
        cardReader.getImpl().initialize(initializeListener);

    }

    @Override
    public void disconnect(CardReader cardReader, CardReaderStateMachine.StateListener disconnectListener) {
        disconnectListener.started();
        cardReader.getImpl().disconnect(disconnectListener);
    }

    @Override
    public void update(CardReader cardReader, CardReaderStateMachine.StateListener updateListener, boolean skipOldKeysCheck) {
        // The check is the implementation's flag, not anything in this state; when false, update
        // fails with the not-initialized error.
        if (cardReader.canUpdateWhileDisconnected2()) {
            updateListener.started();
            cardReader.getImpl().update(updateListener, skipOldKeysCheck);
        } else {
            updateListener.failed(stateError());
        }

    }

    @Override
    public void updateSucceeded(CardReader cardReader, ECLCardReaderListener listener) {
        // Success restarts connectAndInitialize with an update required rather than calling the
        // listener's update success.
        cardReader.connectAndInitialize(true);
    }

    @Override
    public void updateFailed(CardReader cardReader, ECLCardReaderListener listener, ECCError error) {
        // Update failures reach the caller as connection or initialization errors.
        listener.cardReaderConnectionOrInitializationError(cardReader, error);

    }

    @Override
    public void reboot(CardReader cardReader, CardReaderStateMachine.StateListener rebootListener) {
        rebootListener.started();
        cardReader.getImpl().reboot(rebootListener);
    }

    /**
     * Unlike the other operations, pairing sends no started notice before delegating.
     */
    @Override
    public void pair(CardReader cardReader, CardReaderStateMachine.StateListener pairListener) {
        //just pass on to the implementation
        cardReader.getImpl().pair(pairListener);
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

    @Override
    public boolean isInitialized() {
        return false;
    }
}
