package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public class TransactionFailedState {
    public void start(IngenicoRbaWrapper ingenicoRbaWrapper, TransactionFailedListener transactionFailedListener, IngenicoRbaWrapperError ingenicoRbaWrapperError, boolean p3) { } //GEN
    public void enter() { } //GEN
}
