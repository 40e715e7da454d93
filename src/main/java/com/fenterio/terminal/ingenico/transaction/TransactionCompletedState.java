package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.transaction.listener.TransactionCompletedListener;

public class TransactionCompletedState extends TransactionState {
    public void start(TransactionCompletedListener transactionCompletedListener) { }
    public void enter() { }
    @Override
    public TransactionStateId getStateId() { return null; }
}
