package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface GenericConfirmationListener {
default void onConfirmed() {}
    default void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onStarted() {}
}
