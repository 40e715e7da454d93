package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

public interface TransactionCompletedListener { //GEN
    void onSuccess();
    void onStateFinished();
    void onStatus(IngenicoRbaWrapperStatus status);
    void completed();
}
