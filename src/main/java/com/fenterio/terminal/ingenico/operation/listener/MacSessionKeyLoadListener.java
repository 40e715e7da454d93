package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * The wrapper's view of a MAC session key load: started, succeeded or failed. It receives the
 * configuration helper's load steps and reports them under these names.
 */
public interface MacSessionKeyLoadListener extends com.fenterio.terminal.ingenico.operation.listeners.MacSessionKeyLoadListener {
    void onMacSessionKeyLoadStarted();

    void onMacSessionKeyLoadSuccess();

    void onMacSessionKeyLoadFailure(IngenicoRbaWrapperError error);

    @Override
    default void onReset() {
        onMacSessionKeyLoadStarted();
    }

    @Override
    default void onSuccess() {
        onMacSessionKeyLoadSuccess();
    }

    @Override
    default void onFailure(IngenicoRbaWrapperError error) {
        onMacSessionKeyLoadFailure(error);
    }
}
