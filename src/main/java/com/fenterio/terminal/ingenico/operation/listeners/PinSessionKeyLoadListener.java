package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface PinSessionKeyLoadListener { //GEN
    void onReset();
    void onFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onSuccess();
    void onStarted();
    void onKeyLoaded();
    void onError(GeneralError generalError);
}
