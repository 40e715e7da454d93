package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.transaction.listener.EmvTransactionPreparationListener;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;

public class EmvTransactionPreparationState {
    public void start(IngenicoRbaWrapper ingenicoRbaWrapper, EmvTransactionPreparationListener emvTransactionPreparationListener) { } //GEN
    public void enter() { } //GEN
}
