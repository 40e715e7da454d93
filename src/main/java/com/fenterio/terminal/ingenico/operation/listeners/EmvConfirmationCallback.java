package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface EmvConfirmationCallback {
    default void onError(IngenicoRbaWrapperError e) {}
    default void onConfirmationCompleted() {}
}
