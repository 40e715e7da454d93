/*
 * Presents an authorisation result on the pinpad. setResponse stores the host response; enter maps
 * its prompt to a predefined message, displays it and hands the same response to the listener. The
 * response must be set before enter, as sendResponsePrompt reads its prompt without a null check.
 * Device messages are only logged.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoAuthorizationResponsePrompt;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.AuthResponseCallback;
import com.fenterio.terminal.ingenico.transaction.listener.AuthResponseListener;
import com.ingenico.rba_sdk.MESSAGE_ID;

public class AuthResponseState extends TransactionState implements AuthResponseCallback {
    private IngenicoRbaWrapper wrapper;
    private AuthResponseListener listener = null;
    private IngenicoAuthorizationResponse response = null;

    public void start(IngenicoRbaWrapper wrapper, AuthResponseListener listener) {
        this.listener = listener;
        this.wrapper = wrapper;
    }

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.TXN_AUTH_RESPONSE;
    }

    @Override
    public void enter() {
        sendResponsePrompt();
    }

    @Override
    public void handleMessage(MESSAGE_ID msg) {
        logUnhandledMessage(msg);
    }

    /**
     * Package-private, so only classes in this package can supply the response.
     */
    void setResponse(IngenicoAuthorizationResponse response) {
        this.response = response;
    }

    private void sendResponsePrompt() {
        // onDisplayed has an empty body, so this call does not change the flow.
        onDisplayed();

        IngenicoAuthorizationResponsePrompt prompt = response.getResponsePrompt();
        IngenicoShowPredefinedMessageRequest request = new IngenicoShowPredefinedMessageRequest();

        // APPROVED maps to TXN_APPROVED, DECLINED to TXN_DECLINED and REENTER_PIN to
        // INVALID_PIN_REENTER; a prompt outside these cases leaves the request's message type
        // unset.
        switch (prompt) {
            case APPROVED:
                request.setPredefinedMessageType(IngenicoPredefinedMessageType.TXN_APPROVED);
                break;

            case DECLINED:
                request.setPredefinedMessageType(IngenicoPredefinedMessageType.TXN_DECLINED);

                break;

            case REENTER_PIN:
                request.setPredefinedMessageType(IngenicoPredefinedMessageType.INVALID_PIN_REENTER);

                break;
        }

        IngenicoOperation.showPredefinedMessage(wrapper, request, null);
        // The listener gets the response after the display request is issued, whatever the prompt
        // was.
        listener.onResponse(response);
    }

    @Override
    public void onDisplayed() {
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onError(error);
    }
}
