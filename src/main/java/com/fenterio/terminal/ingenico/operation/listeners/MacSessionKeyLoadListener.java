package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Hears the steps of loading the MAC session key into the reader.
 */
public interface MacSessionKeyLoadListener {
    /** The reader's key slot was reset; the load starts. */
    void onReset();

    void onSuccess();

    void onFailure(IngenicoRbaWrapperError error);
}
