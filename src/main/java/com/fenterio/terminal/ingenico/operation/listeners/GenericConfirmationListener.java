package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface GenericConfirmationListener { //GEN
    void onConfirmed();
    void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onStarted();
}
