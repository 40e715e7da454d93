package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoEmvTransactionPreparation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

public interface EmvTransactionPreparationListener {
    default void onFailure(IngenicoRbaWrapperError error) {}
    default void onStateFinished() {}
    default void onStatus(IngenicoRbaWrapperStatus status) {}
    default void onEmvTransactionPreparationDataAvailable(IngenicoEmvTransactionPreparation preparationData) {}
}
