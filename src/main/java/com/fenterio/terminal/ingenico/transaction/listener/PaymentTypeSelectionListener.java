package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

public interface PaymentTypeSelectionListener { //GEN
    void onPaymentTypeSelected(IngenicoPaymentType ingenicoPaymentType);
    void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onStatus(IngenicoRbaWrapperStatus ingenicoRbaWrapperStatus);
    void onFailure(IngenicoRbaWrapperError error);
    void onStateFinished();
}
