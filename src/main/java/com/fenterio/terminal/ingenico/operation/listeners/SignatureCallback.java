package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface SignatureCallback {
default void onSignatureReady() {}
    default void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onSignatureDrawingStarted() {}
}
