package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface SoftResetCallback { //GEN
    void onSuccess();
    void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onTerminalSoftResetFailure(IngenicoRbaWrapperError error);
    void onTerminalSoftResetStarted();
}
