package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoEmvTransactionPreparation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

public interface EmvTransactionPreparationListener { //GEN
    void onFailure(IngenicoRbaWrapperError error);
    void onStateFinished();
    void onStatus(IngenicoRbaWrapperStatus status);
    void onEmvTransactionPreparationDataAvailable(IngenicoEmvTransactionPreparation preparationData);
}
