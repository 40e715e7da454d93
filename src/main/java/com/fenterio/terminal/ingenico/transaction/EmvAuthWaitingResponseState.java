package com.fenterio.terminal.ingenico.transaction;

import com.ingenico.rba_sdk.MESSAGE_ID;

/**
 * This class handles the EMV authorization waiting response.
 * <p/>
 * Flow Overview:
 * <ol>
 * <li>Create an instance</li>
 * <li>Call {@link #enter()}</li>
 * <li>Send {@link #handleMessage(com.ingenico.rba_sdk.MESSAGE_ID)} events as they arrive</li>
 * <li>The client will be notified once an M33_05_EMV_AUTHORIZATION_CONFIRMATION is received</li>
 * </ol>
 * <p/>
 */
public class EmvAuthWaitingResponseState extends TransactionState {

    private final AuthConfirmationListener listener;

    public EmvAuthWaitingResponseState(AuthConfirmationListener listener) {
        this.listener = listener;
    }

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.EMV_TXN_AUTH_WAITING_RESPONSE;
    }

    /**
     * Nothing is sent to the device. The state only waits for the authorization confirmation
     * message.
     */
    @Override
    public void enter() {

    }

    @Override
    public void handleMessage(MESSAGE_ID msgId) {
        // The listener is notified once per confirmation message received. All other messages go
        // to the base handling.
        if (msgId == MESSAGE_ID.M33_05_EMV_AUTHORIZATION_CONFIRMATION) {
            listener.confirmationReady();
        } else {
            super.handleMessage(msgId);
        }
    }

    @Override
    public boolean isPersistent() {
        // Persistent, the same as EmvWaitingConfirmationState.
        return true;
    }

    public interface AuthConfirmationListener {
        void confirmationReady();
    }
}
