package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told how loading a PIN session key goes. The operation reports onStarted, onKeyLoaded and
 * onError; these lead to onReset, onSuccess and onFailure, which the configuration helper
 * implements.
 */
public interface PinSessionKeyLoadListener {
    /** The reader's key slot was reset; the load starts. */
    void onReset();

    void onSuccess();

    void onFailure(IngenicoRbaWrapperError error);

    default void onStarted() {
        onReset();
    }

    default void onKeyLoaded() {
        onSuccess();
    }

    default void onError(IngenicoRbaWrapperError error) {
        onFailure(error);
    }
}
