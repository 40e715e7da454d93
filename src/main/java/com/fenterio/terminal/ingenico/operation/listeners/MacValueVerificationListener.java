package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface MacValueVerificationListener {
    default void onStarted() {}
    default void onSuccess(IngenicoMacValueVerificationResponse ingenicoMacValueVerificationResponse) {}
    default void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
}
