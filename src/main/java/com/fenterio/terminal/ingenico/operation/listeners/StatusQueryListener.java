package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import com.fenterio.terminal.ingenico.dto.IngenicoGetStatusResponse;

public interface StatusQueryListener {
    default void onStarted() {}
    default void onStatusReceived(IngenicoGetStatusResponse ingenicoGetStatusResponse) {}
    default void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
}
