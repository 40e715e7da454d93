package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Reports a connection through onConnected or a failure through onError.
 */
public interface ConnectionListener2 {
    void onConnected();
    void onError(IngenicoRbaWrapperError error);
}
