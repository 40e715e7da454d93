package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface TransactionTypeListener {
    default void onAccepted() {}
    default void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onRetry() {}
}
