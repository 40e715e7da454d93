package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.transaction.listener.EmvTransactionPreparationListener;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;

public class EmvTransactionPreparationState extends TransactionState {
    public void start(IngenicoRbaWrapper ingenicoRbaWrapper, EmvTransactionPreparationListener emvTransactionPreparationListener) { }
    public void enter() { }
    @Override
    public TransactionStateId getStateId() { return null; }
}
