/*
 * Represents the online-authorisation step: entering it shows the authorizing message on the
 * pinpad, then tells the listener that authorisation started and that the request was sent. start
 * must supply the wrapper and listener before enter. No device message is handled here, so each
 * one is only logged.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.AuthRequestCallback;
import com.fenterio.terminal.ingenico.transaction.listener.AuthRequestListener;
import com.ingenico.rba_sdk.MESSAGE_ID;

public class AuthRequestState extends TransactionState implements AuthRequestCallback {
    private IngenicoRbaWrapper wrapper;
    private AuthRequestListener listener = null;

    public void start(IngenicoRbaWrapper wrapper, AuthRequestListener listener) {
        this.listener = listener;
        this.wrapper = wrapper;
    }

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.TXN_AUTH_REQUEST;
    }

    @Override
    public void enter() {
        // Show the predefined authorizing message
        IngenicoShowPredefinedMessageRequest request = new IngenicoShowPredefinedMessageRequest();
        request.setPredefinedMessageType(IngenicoPredefinedMessageType.AUTHORIZING);
        // The display request passes null as its callback, so this state gets no report back from
        // it.
        IngenicoOperation.showPredefinedMessage(wrapper, request, null);

        sendAuthRequest();
    }

    @Override
    public void handleMessage(MESSAGE_ID msg) {
        logUnhandledMessage(msg);
    }

    private void sendAuthRequest() {
        // ONLINE_AUTHORISATION is reported before onRequestSent, so the listener sees the status
        // first.
        onAuthStarted();
        listener.onRequestSent();
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onError(error);
    }

    @Override
    public void onAuthStarted() {
        listener.onStatus(IngenicoRbaWrapperStatus.ONLINE_AUTHORISATION);
    }
}
