package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import com.fenterio.terminal.ingenico.dto.IngenicoGetStatusResponse;

public interface StatusQueryListener { //GEN
    void onStarted();
    void onStatusReceived(IngenicoGetStatusResponse ingenicoGetStatusResponse);
    void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError);
}
