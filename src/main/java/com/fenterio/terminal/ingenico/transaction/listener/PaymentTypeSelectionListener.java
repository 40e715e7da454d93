package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

public interface PaymentTypeSelectionListener {
    default void onPaymentTypeSelected(IngenicoPaymentType ingenicoPaymentType) {}
    default void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onStatus(IngenicoRbaWrapperStatus ingenicoRbaWrapperStatus) {}
    default void onFailure(IngenicoRbaWrapperError error) {}
    default void onStateFinished() {}
}
