package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface MacValueCalculationListener { //GEN
    void onStarted();
    void onSuccess(IngenicoMacValueCalculationResponse ingenicoMacValueCalculationResponse);
    void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onMacValueCalculationFailure(IngenicoRbaWrapperError wrapperError);
    void onMacValueCalculationFinished();
    void onMacValueCalculationDataAvailable(IngenicoMacValueCalculationResponse response);
}
