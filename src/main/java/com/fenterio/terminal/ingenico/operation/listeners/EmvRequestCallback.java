package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface EmvRequestCallback {
    default void onError(IngenicoRbaWrapperError e) {}
    default void notifyProcessing() {}
}
