package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface CardReadCallback { //GEN
    void onCardRead();
    void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onCardEntryPrompt();
    void onCardReadFinished();
    void onCardReadFailure(IngenicoRbaWrapperError wrapperError);
}
