package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface AuthRequestCallback { //GEN
    void onAuthStarted();
    void onError(IngenicoRbaWrapperError error);
}
