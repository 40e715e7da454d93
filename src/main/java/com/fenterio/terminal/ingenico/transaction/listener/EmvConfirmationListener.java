/*
 * Callbacks for the EMV authorization confirmation step: onConfirmed receives the
 * IngenicoEmvAuthorizationConfirmation, onError any failure.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface EmvConfirmationListener extends BaseTransactionListener {
    void onConfirmed(IngenicoEmvAuthorizationConfirmation confirmation);

    void onError(IngenicoRbaWrapperError error);
}
