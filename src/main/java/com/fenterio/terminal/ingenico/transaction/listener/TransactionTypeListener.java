package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface TransactionTypeListener { //GEN
    void onAccepted();
    void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onRetry();
}
