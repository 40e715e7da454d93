package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

public interface SetTransactionAmountListener extends AmountListener {
    default void onFailure(IngenicoRbaWrapperError error) {}
    default void onSuccess() {}
    default void onStateFinished() {}
    default void onStatus(IngenicoRbaWrapperStatus status) {}
}
