/*
 * Callbacks for a payment-type step: the chosen IngenicoPaymentType arrives through onPaymentType,
 * a failure through onError.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface PaymentTypeListener extends BaseTransactionListener {
    void onPaymentType(IngenicoPaymentType type);

    void onError(IngenicoRbaWrapperError error);
}
