/*
 * Idle state before a transaction starts: entering does nothing, every message is only logged, it
 * never reports ready, and it reports itself as interruptible.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.ingenico.rba_sdk.MESSAGE_ID;

public class NotStartedTransactionState extends TransactionState {

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.NOT_STARTED;
    }

    @Override
    public void enter() {
    }

    @Override
    public void handleMessage(MESSAGE_ID id) {
        logUnhandledMessage(id);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isInterruptible() {
        return true;
    }
}
