package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

public interface TransactionCompletedListener {
    default void onSuccess() {}
    default void onStateFinished() {}
    default void onStatus(IngenicoRbaWrapperStatus status) {}
    default void completed() {}
}
