package com.fenterio.terminal.ingenico.operation.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface AuthResponseCallback { //GEN
    void onDisplayed();
    void onError(IngenicoRbaWrapperError error);
}
