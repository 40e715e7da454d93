package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface EmvAuthorizationListener {
default void onEmvAuthorizationSent() {}
    default void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onResponseSent() {}
}
