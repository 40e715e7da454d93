/*
 * Callbacks for amount verification: the IngenicoAmountVerificationResponse arrives through
 * onVerified, and a failure through onError.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface AmountVerificationListener extends BaseTransactionListener {
    void onVerified(IngenicoAmountVerificationResponse response);

    void onError(IngenicoRbaWrapperError error);
}
