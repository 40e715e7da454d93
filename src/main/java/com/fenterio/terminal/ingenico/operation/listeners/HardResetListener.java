package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface HardResetListener {
    default void onSuccess() {}
    default void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
}
