package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface TerminalOfflineListener { //GEN
    void onSuccess();
    void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError);
}
