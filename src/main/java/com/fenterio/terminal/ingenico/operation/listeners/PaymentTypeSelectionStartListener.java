package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Reports that the payment type form is shown through onPaymentTypeSelectionStarted or a failure
 * through onError.
 */
public interface PaymentTypeSelectionStartListener {
    void onPaymentTypeSelectionStarted();

    void onError(IngenicoRbaWrapperError e);
}
