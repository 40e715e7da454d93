package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface SessionKeysLoadListener { //GEN
    void onReset();
    void onFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onSuccess();
    void onMacSessionKeyReset();
    void onMacSessionKeyLoaded();
    void onPinSessionKeyReset();
    void onPinSessionKeyLoaded();
    void onSessionKeysLoadCancelled();
    void onMacSessionKeyLoadSuccess();
    void onSessionKeysLoadStarted();
    void onSessionKeysLoaded();
    void onSessionKeysReceived();
    void onSessionKeysLoadSuccess();
    void onPinSessionKeyLoadSuccess();
    void onError(IngenicoRbaWrapperError e);
    void onSessionKeysInjected();
    void onSessionKeysRequested();
    void onMacSessionKeyLoadStarted();
    void onSessionKeysLoadFailure(IngenicoRbaWrapperError wrapperError);
    void onPinSessionKeyLoadStarted();
}
