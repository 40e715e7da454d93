package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface MacValueCalculationListener {
    default void onStarted() {}
    default void onSuccess(IngenicoMacValueCalculationResponse ingenicoMacValueCalculationResponse) {}
    default void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onMacValueCalculationFailure(IngenicoRbaWrapperError wrapperError) {}
    default void onMacValueCalculationFinished() {}
    default void onMacValueCalculationDataAvailable(IngenicoMacValueCalculationResponse response) {}
}
