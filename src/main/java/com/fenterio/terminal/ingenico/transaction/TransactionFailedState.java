package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.transaction.listener.TransactionFailedListener;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public class TransactionFailedState extends TransactionState {
    public void start(IngenicoRbaWrapper ingenicoRbaWrapper, TransactionFailedListener transactionFailedListener, IngenicoRbaWrapperError ingenicoRbaWrapperError, boolean p3) { }
    public void enter() { }
    @Override
    public TransactionStateId getStateId() { return null; }
}
