package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface SoftResetCallback {
    default void onSuccess() {}
    default void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onTerminalSoftResetFailure(IngenicoRbaWrapperError error) {}
    default void onTerminalSoftResetStarted() {}
}
