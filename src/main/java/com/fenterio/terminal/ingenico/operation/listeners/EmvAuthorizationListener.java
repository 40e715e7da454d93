package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface EmvAuthorizationListener { //GEN
    void onEmvAuthorizationSent();
    void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onResponseSent();
}
