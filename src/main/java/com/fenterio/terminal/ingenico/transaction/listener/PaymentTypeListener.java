/*
 * Callbacks for a payment-type step: the chosen IngenicoPaymentType arrives through onPaymentType,
 * a failure through onError.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface PaymentTypeListener extends BaseTransactionListener {
    default void onPaymentType(IngenicoPaymentType type) {}

    default void onError(IngenicoRbaWrapperError error) {
        onFailure(error);
    }

    default void onBusy() {}
    default void onFailure(IngenicoRbaWrapperError error) {}
}
