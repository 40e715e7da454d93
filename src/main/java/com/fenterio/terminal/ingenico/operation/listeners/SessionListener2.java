package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Reports session end through onSessionEnded or a failure through onError.
 */
public interface SessionListener2 {
    void onSessionEnded();

    void onError(IngenicoRbaWrapperError e);
}
