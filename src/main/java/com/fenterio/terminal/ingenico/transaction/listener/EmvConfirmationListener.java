/*
 * Callbacks for the EMV authorization confirmation step: onConfirmed receives the
 * IngenicoEmvAuthorizationConfirmation, onError any failure.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface EmvConfirmationListener extends BaseTransactionListener {
    default void onConfirmed(IngenicoEmvAuthorizationConfirmation confirmation) {
        onEmvAuthConfirmationDataAvailable(confirmation);
    }

    default void onError(IngenicoRbaWrapperError error) {
        onFailure(error);
    }

    default void onEmvAuthConfirmationDataAvailable(IngenicoEmvAuthorizationConfirmation confirmation) {}
    default void onFailure(IngenicoRbaWrapperError error) {}
    default void onStateFinished() {}
    default void onConfirmation(IngenicoEmvAuthorizationConfirmation confirmation) {
        onEmvAuthConfirmationDataAvailable(confirmation);
    }
}
