/*
 * Waits for the device's EMV authorization confirmation message and tells the listener when it
 * arrives. Other messages go to the base class handling, and isPersistent returns true.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.ingenico.rba_sdk.MESSAGE_ID;

public class EmvWaitingConfirmationState extends TransactionState {

    private final ConfirmationListener listener;

    public EmvWaitingConfirmationState(ConfirmationListener listener) {
        this.listener = listener;
    }

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.EMV_TXN_WAITING_CONFIRMATION;
    }

    @Override
    public void enter() {
        // Empty by design
    }

    /**
     * Only M33_05 triggers confirmationReady, and enter does nothing, so this state acts only on
     * incoming messages.
     */
    @Override
    public void handleMessage(MESSAGE_ID msgId) {
        if (msgId == MESSAGE_ID.M33_05_EMV_AUTHORIZATION_CONFIRMATION) {
            listener.confirmationReady();
        } else {
            super.handleMessage(msgId);
        }
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    public interface ConfirmationListener {
        void confirmationReady();
    }
}
