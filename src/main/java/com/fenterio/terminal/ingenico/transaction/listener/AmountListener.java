package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface AmountListener { //GEN
    void onAccepted();
    void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onAbort();
}
