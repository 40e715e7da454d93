package com.fenterio.terminal.ingenico.transaction;

public class TransactionCompletedState {
    public void start(TransactionCompletedListener transactionCompletedListener) { } //GEN
    public void enter() { } //GEN
}
