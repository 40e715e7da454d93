/*
 * Transaction state that sends a stored EMV authorization response to the terminal through an
 * IngenicoOperation and reports completion or errors to an EmvResponseListener. setup creates the
 * operation and registers this state as its authorization listener. setResponse must be called
 * before enter, since enter sends whatever response is stored.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listeners.EmvAuthorizationListener;
import com.fenterio.terminal.ingenico.transaction.listener.EmvResponseListener;
import com.ingenico.rba_sdk.MESSAGE_ID;

public class EmvAuthResponseState extends TransactionState implements EmvAuthorizationListener {
    private EmvResponseListener listener = null;
    private IngenicoOperation operation = null;
    private IngenicoEmvAuthorizationResponse response = null;

    public void setup(IngenicoRbaWrapper wrapper, EmvResponseListener listener) {
        this.listener = listener;
        this.operation = new IngenicoOperation(wrapper);
        operation.setEmvAuthorizationListener(this);
    }

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.EMV_TXN_AUTH_RESPONSE;
    }

    @Override
    public void enter() {
        sendResponse();
    }

    @Override
    public void handleMessage(MESSAGE_ID messageId) {
        // The authorization response message is expected during this state, so it is ignored
        // without logging; completion arrives through onResponseSent instead.
        if(messageId != MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE) {
            logUnhandledMessage(messageId);
        }
    }

    /**
     * Stores the response that enter sends; it stays null if this is never called.
     */
    public void setResponse(IngenicoEmvAuthorizationResponse response) {
        this.response = response;
    }

    private void sendResponse() {
        operation.sendEmvAuthorizationResponse(response);
    }

    @Override
    public void onError(IngenicoRbaWrapperError e) {
        listener.onError(e);
    }

    @Override
    public void onResponseSent() {
        listener.onCompleted();
    }
}
