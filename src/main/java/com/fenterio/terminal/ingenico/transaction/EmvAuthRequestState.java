/*
 * Transaction state that, on entry, reports online smart-card processing status and then builds an
 * EMV authorization request for the configured transaction type, passing it to an
 * EmvRequestListener. setup must provide the wrapper, listener and transaction type before enter.
 * Errors arriving through the callback interface are forwarded to the listener unchanged.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.RbaRequestMapper;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.listeners.EmvRequestCallback;
import com.fenterio.terminal.ingenico.transaction.listener.EmvRequestListener;
import com.ingenico.rba_sdk.MESSAGE_ID;

public class EmvAuthRequestState extends TransactionState implements EmvRequestCallback {
    private IngenicoRbaWrapper wrapper;
    private final RbaRequestMapper emvHelper = new RbaRequestMapper();
    private EmvRequestListener listener = null;
    private IngenicoTransactionType transactionType = null;

    public void setup(IngenicoRbaWrapper wrapper, EmvRequestListener listener, IngenicoTransactionType transactionType) {
        this.listener = listener;
        this.wrapper = wrapper;
        this.transactionType = transactionType;
    }

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.EMV_TXN_AUTH_REQUEST;
    }

    @Override
    public void enter() {
        sendRequest();
    }

    @Override
    public void handleMessage(MESSAGE_ID messageId) {
        logUnhandledMessage(messageId);
    }

    /**
     * Returns the type supplied to setup, which is null until setup runs.
     */
    public IngenicoTransactionType getTransactionType() {
        return this.transactionType;
    }

    private void sendRequest() {
        // Status is sent first, so the listener sees processing before the request arrives.
        notifyProcessing();
        IngenicoEmvAuthorizationRequest request = emvHelper.buildEmvAuthorizationRequest(wrapper, transactionType);

        listener.onRequest(request);
    }

    @Override
    public void onError(IngenicoRbaWrapperError e) {
        listener.onError(e);
    }

    /**
     * Also part of EmvRequestCallback, so the processing status can be raised from outside as well
     * as from sendRequest.
     */
    @Override
    public void notifyProcessing() {
        listener.onStatus(IngenicoRbaWrapperStatus.SMARTCARD_PROCESSING_ONLINE);
    }
}
