/*
 * EmvTxnPrepResponseState passes the built preparation to onPrepared and forwards operation errors
 * to onError.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoEmvTransactionPreparation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface EmvPreparationListener extends BaseTransactionListener {
    void onPrepared(IngenicoEmvTransactionPreparation preparation);

    void onError(IngenicoRbaWrapperError error);
}
