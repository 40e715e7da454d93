/*
 * Sends the transaction amount to the pinpad. start binds the listener and an operation that
 * reports errors and aborts back here, setAmount stores the amount and enter starts amount entry
 * with it. An M13_AMOUNT message from the device is taken as acceptance.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listeners.AbortListener;
import com.fenterio.terminal.ingenico.transaction.listener.AmountListener;
import com.ingenico.rba_sdk.MESSAGE_ID;

public class SetTxnAmountState extends TransactionState implements AbortListener {
    private ECLMoney amount = null;
    private AmountListener listener = null;
    private IngenicoOperation rbaSession = null;

    public void start(IngenicoRbaWrapper wrapper, AmountListener listener) {
        this.listener = listener;

        rbaSession = new IngenicoOperation(wrapper);
        rbaSession.setAmountListener(this);
    }

    public void setAmount(ECLMoney amount) {
        this.amount = amount;
    }

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.SET_TXN_AMOUNT;
    }

    @Override
    public void enter() {
        sendAmount();
    }

    @Override
    public void handleMessage(MESSAGE_ID msg) {
        // Receipt of M13_AMOUNT alone is treated as acceptance; its parameters are not read.
        if (msg == MESSAGE_ID.M13_AMOUNT) {
            listener.onAccepted();
        } else {
            logUnhandledMessage(msg);
        }

    }

    private void sendAmount() {
        // amount must be set before enter, since getAmount is called on it with no null check.
        rbaSession.startAmountEntry(amount.getAmount());
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onError(error);
    }

    @Override
    public void onAbort() {
        listener.onAbort();
    }
}
