/*
 * Sets the transaction type on the pinpad. start creates the operation with this state as its type
 * listener, setTransactionType stores the type and enter sends it. An M14_SET_TXN_TYPE message
 * counts as acceptance, while errors and retry requests from the operation are forwarded to the
 * listener.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listeners.RetryListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionTypeListener;
import com.ingenico.rba_sdk.MESSAGE_ID;

public class SetTxnTypeState extends TransactionState implements RetryListener {
    private IngenicoTransactionType transactionType = null;
    private TransactionTypeListener listener = null;
    private IngenicoOperation rbaSession = null;

    public void start(IngenicoRbaWrapper wrapper, TransactionTypeListener listener) {
        this.listener = listener;

        rbaSession = new IngenicoOperation(wrapper);
        rbaSession.setTransactionTypeListener(this);
    }


    public void setTransactionType(IngenicoTransactionType transactionType) {
        this.transactionType = transactionType;
    }

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.SET_TXN_TYPE;
    }

    @Override
    public void enter() {
        sendTransactionType();
    }

    @Override
    public void handleMessage(MESSAGE_ID msg) {
        // Only this message id triggers acceptance; anything else is just logged.
        if (msg == MESSAGE_ID.M14_SET_TXN_TYPE) {
            listener.onAccepted();
        } else {
            logUnhandledMessage(msg);
        }
    }

    private void sendTransactionType() {
        // The type is sent as last set, so an unset type goes out as null.
        rbaSession.setTransactionType(transactionType);
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onError(error);
    }

    @Override
    public void onRetry() {
        // Retry decisions are left to the listener; this state does not resend by itself.
        listener.onRetry();
    }
}
