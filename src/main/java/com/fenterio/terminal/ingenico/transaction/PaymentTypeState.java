/*
 * Sets the payment type on the pinpad when entered. start creates the operation with this state as
 * its payment listener, setAmount provides the amount and enter sends it. Errors and busy notices
 * from the operation are forwarded to the listener.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listeners.BusyListener;
import com.fenterio.terminal.ingenico.transaction.listener.PaymentTypeListener;
import com.ingenico.rba_sdk.MESSAGE_ID;

public class PaymentTypeState extends TransactionState implements BusyListener {
    private PaymentTypeListener listener = null;
    private IngenicoOperation rbaSession = null;
    private ECLMoney amount = null;

    public void start(IngenicoRbaWrapper wrapper, PaymentTypeListener listener) {
        this.listener = listener;

        this.rbaSession = new IngenicoOperation(wrapper);
        this.rbaSession.setPaymentListener(this);
    }

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.SET_TXN_PAYMENT_TYPE;
    }

    @Override
    public void enter() {
        sendPaymentType();
    }

    public void setAmount(ECLMoney amount) {
        this.amount = amount;
    }

    private void sendPaymentType() {
        // The type is always CREDIT; the amount is passed as set, null if setAmount was never
        // called.
        rbaSession.setPaymentType(IngenicoPaymentType.CREDIT, amount, false);
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onError(error);
    }

    /**
     * Overrides the base class so incoming messages are dropped without even a debug log.
     */
    @Override
    public void handleMessage(MESSAGE_ID msg) {
        // No messages are handled in this state
    }

    @Override
    public void onBusy() {
        listener.onBusy();
    }
}
