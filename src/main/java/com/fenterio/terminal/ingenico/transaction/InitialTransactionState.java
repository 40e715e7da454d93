package com.fenterio.terminal.ingenico.transaction;

public class InitialTransactionState extends TransactionState {
    @Override
    public void enter() {}
    @Override
    public TransactionStateId getStateId() { return null; }
}
