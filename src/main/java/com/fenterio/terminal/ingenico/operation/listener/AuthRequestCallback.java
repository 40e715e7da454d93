package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface AuthRequestCallback {
    default void onAuthStarted() {}
    default void onError(IngenicoRbaWrapperError error) {}
}
