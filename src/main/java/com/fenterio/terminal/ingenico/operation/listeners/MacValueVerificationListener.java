package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface MacValueVerificationListener { //GEN
    void onStarted();
    void onSuccess(IngenicoMacValueVerificationResponse ingenicoMacValueVerificationResponse);
    void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError);
}
