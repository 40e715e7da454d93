package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

public interface SetTransactionPaymentTypeListener { //GEN
    void onFailure(IngenicoRbaWrapperError error);
    void onSuccess();
    void onStateFinished();
    void onStatus(IngenicoRbaWrapperStatus status);
}
