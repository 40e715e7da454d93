/*
 * Drives the amount-confirmation step of a transaction on the pinpad. start binds a listener and
 * creates an IngenicoOperation that reports errors and disconnects back to this state. The setters
 * supply the amount and transaction type, and enter sends a verification request built from them.
 * The device's form-entry reply arrives through handleMessage, which turns the pressed key into a
 * confirmed or rejected response, or an error, for the listener. start must run before enter,
 * since the session and listener are only created there.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listeners.DisconnectListener;
import com.fenterio.terminal.ingenico.transaction.listener.AmountVerificationListener;
import com.ingenico.rba_sdk.MESSAGE_ID;
import com.ingenico.rba_sdk.PARAMETER_ID;

public class AmountVerificationState extends TransactionState implements DisconnectListener {
    private IngenicoTransactionType transactionType;
    private AmountVerificationListener listener = null;
    private IngenicoOperation rbaSession = null;

    private ECLMoney amount = null;

    /**
     * Replaces any previous listener and session, so calling it again binds a fresh
     * IngenicoOperation; the same listener receives both form results and operation errors.
     */
    public void start(IngenicoRbaWrapper wrapper, AmountVerificationListener listener) {
        this.listener = listener;

        this.rbaSession = new IngenicoOperation(wrapper);
        this.rbaSession.setAmountVerificationListener(this);
    }

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.AMOUNT_VERIFICATION;
    }

    @Override
    public void enter() {
        sendVerificationRequest();
    }

    @Override
    public void handleMessage(MESSAGE_ID msg) {
        if (msg == MESSAGE_ID.M24_FORM_ENTRY) {
            // The exit type is kept as a raw string so the code below can still compare it to "8"
            // after it has been mapped to the enum.
            String exitExitTypeString = RbaOperation.getStringParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
            IngenicoShowFormExitStatus exitType = IngenicoShowFormExitStatus.getExitStatusById(exitExitTypeString);

            if(exitType == IngenicoShowFormExitStatus.SUCCESS)
            {
                String exitKey = RbaOperation.getStringParam(PARAMETER_ID.P24_RES_KEYID);
                // Both Y and a carriage return (the enter key) count as confirmation, N counts as
                // refusal and the escape character as a cancel on the device; any other key leaves
                // the listener without a callback.
                if("Y".equalsIgnoreCase(exitKey) || "\r".equalsIgnoreCase(exitKey)) {
                    // Confirmed
                    IngenicoAmountVerificationResponse amountVerificationResponse = new IngenicoAmountVerificationResponse(true);
                    listener.onResponse(amountVerificationResponse);
                } else if("N".equalsIgnoreCase(exitKey)) {
                    // Not Confirmed
                    IngenicoAmountVerificationResponse amountVerificationResponse = new IngenicoAmountVerificationResponse(false);
                    listener.onResponse(amountVerificationResponse);
                } else if("\u001B".equalsIgnoreCase(exitKey)) {
                    // Cancelled
                    listener.onError(IngenicoRbaWrapperError.AmountVerificationError.CancelledOnDevice);
                }
            }
            else
            {
                // Exit type "8" is not reported as an error
                if("8".equals(exitExitTypeString))
                {
                    return;
                }
                // Every other non-success exit type is mapped to a wrapper error through
                // IngenicoRbaErrorMapper.
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertShowFormErrorToWrapperError(exitType);
                listener.onError(error);
            }
        } else {
            logUnhandledMessage(msg);
        }
    }

    public void setTransactionType(IngenicoTransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public void setAmount(ECLMoney amount) {
        this.amount = amount;
    }

    /**
     * Request fields are taken from amount and transactionType as they stand now, so both setters
     * must run before enter; an unset field is passed on as null.
     */
    private void sendVerificationRequest() {
        IngenicoAmountVerificationRequest req = new IngenicoAmountVerificationRequest();
        req.setFinalAmount(amount);
        req.setTransactionType(transactionType);

        rbaSession.startAmountVerification(req);
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onError(error);
    }
    @Override
    public void onDisconnected() {
        // A disconnect reaches the listener as the AMOUNT_CONFIRMATION_STARTED status, not as an
        // error.
        listener.onStatus(IngenicoRbaWrapperStatus.AMOUNT_CONFIRMATION_STARTED);
    }
}
