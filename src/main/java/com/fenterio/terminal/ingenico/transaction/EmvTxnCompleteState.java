/*
 * Final state for a finished EMV transaction: entering it calls onCompleted on the listener given
 * through setListener, which must be set before enter. It never reports ready and only logs
 * incoming messages.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.transaction.listener.CompletedListener;
import com.ingenico.rba_sdk.MESSAGE_ID;

public class EmvTxnCompleteState extends TransactionState {

    private CompletedListener listener;

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.EMV_TXN_COMPLETE;
    }

    @Override
    public void enter() {
        notifyComplete();
    }

    private void notifyComplete() {
        listener.onCompleted();
    }

    public void setListener(CompletedListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(MESSAGE_ID id) {
        logUnhandledMessage(id);
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
