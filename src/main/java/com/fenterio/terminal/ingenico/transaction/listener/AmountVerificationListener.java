/*
 * Callbacks for amount verification: the IngenicoAmountVerificationResponse arrives through
 * onVerified, and a failure through onError.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface AmountVerificationListener extends BaseTransactionListener {
    default void onVerified(IngenicoAmountVerificationResponse response) {
        onAmountVerified(response);
    }

    default void onError(IngenicoRbaWrapperError error) {
        onFailure(error);
    }

    default void onAmountVerified(IngenicoAmountVerificationResponse response) {}
    default void onFailure(IngenicoRbaWrapperError error) {}
    default void onStateFinished() {}
    default void onResponse(IngenicoAmountVerificationResponse response) {
        onAmountVerified(response);
    }
}
