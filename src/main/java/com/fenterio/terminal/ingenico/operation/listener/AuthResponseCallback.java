package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface AuthResponseCallback {
    default void onDisplayed() {}
    default void onError(IngenicoRbaWrapperError error) {}
}
