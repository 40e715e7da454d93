package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface SessionKeysLoadListener {
    default void onReset() {}
    default void onFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onSuccess() {}
    default void onMacSessionKeyReset() {}
    default void onMacSessionKeyLoaded() {}
    default void onPinSessionKeyReset() {}
    default void onPinSessionKeyLoaded() {}
    default void onSessionKeysLoadCancelled() {}
    default void onMacSessionKeyLoadSuccess() {}
    default void onSessionKeysLoadStarted() {}
    default void onSessionKeysLoaded() {}
    default void onSessionKeysReceived() {}
    default void onSessionKeysLoadSuccess() {}
    default void onPinSessionKeyLoadSuccess() {}
    default void onError(IngenicoRbaWrapperError e) {}
    default void onSessionKeysInjected() {}
    default void onSessionKeysRequested() {}
    default void onMacSessionKeyLoadStarted() {}
    default void onSessionKeysLoadFailure(IngenicoRbaWrapperError wrapperError) {}
    default void onPinSessionKeyLoadStarted() {}
}
