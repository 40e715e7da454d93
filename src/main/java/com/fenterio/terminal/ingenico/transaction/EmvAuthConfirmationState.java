/*
 * Transaction state that, on entry, builds the EMV authorization confirmation from the terminal
 * wrapper and hands the outcome to an EmvConfirmationListener. setup must supply the wrapper and
 * listener before enter. A confirmation whose response code is ERROR is turned into an
 * IngenicoRbaWrapperError through the EMV error mapper and reported as an error. Any other code
 * passes the confirmation itself on.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoConfirmationResponseCode;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.RbaRequestMapper;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.listeners.EmvConfirmationCallback;
import com.fenterio.terminal.ingenico.transaction.listener.EmvConfirmationListener;
import com.ingenico.rba_sdk.MESSAGE_ID;

public class EmvAuthConfirmationState extends TransactionState implements EmvConfirmationCallback {
    private IngenicoRbaWrapper wrapper;
    private final RbaRequestMapper emvHelper = new RbaRequestMapper();
    private EmvConfirmationListener listener = null;

    public void setup(IngenicoRbaWrapper wrapper, EmvConfirmationListener listener) {
        this.listener = listener;
        this.wrapper = wrapper;
    }

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.EMV_TXN_AUTH_CONFIRMATION;
    }

    @Override
    public void enter() {
        checkConfirmation(wrapper);
    }

    /**
     * Receives the wrapper field that enter passes in.
     */
    private void checkConfirmation(IngenicoRbaWrapper wrapper) {
        IngenicoEmvAuthorizationConfirmation confirmation = emvHelper.buildEmvAuthorizationConfirmation(wrapper);
        // Only the ERROR code counts as failure; every other response code goes to onConfirmation.
        if(confirmation.getConfirmationResponseCode() == IngenicoConfirmationResponseCode.ERROR) {
            IngenicoRbaWrapperError e = IngenicoRbaErrorMapper.convertEmvErrorCode(confirmation.getErrorResponseCode());
            listener.onError(e);
        } else {
            listener.onConfirmation(confirmation);
        }
    }

    @Override
    public void handleMessage(MESSAGE_ID messageId) {
        logUnhandledMessage(messageId);
    }

    /**
     * Completion needs no action, because the outcome has already been delivered from enter.
     */
    @Override
    public void onConfirmationCompleted() {
        // no-op
    }

    @Override
    public void onError(IngenicoRbaWrapperError e) {
        listener.onError(e);
    }
}
