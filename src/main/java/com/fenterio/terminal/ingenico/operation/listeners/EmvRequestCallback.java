package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface EmvRequestCallback { //GEN
    void onError(IngenicoRbaWrapperError e);
    void notifyProcessing();
}
