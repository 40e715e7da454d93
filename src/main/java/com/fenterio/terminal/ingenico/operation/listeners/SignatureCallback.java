package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface SignatureCallback { //GEN
    void onSignatureReady();
    void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onSignatureDrawingStarted();
}
