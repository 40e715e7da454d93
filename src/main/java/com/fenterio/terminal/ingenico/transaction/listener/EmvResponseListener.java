/*
 * Outcome callbacks for the EMV response step: onSuccess or onError.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface EmvResponseListener extends BaseTransactionListener {
    void onSuccess();

    void onError(IngenicoRbaWrapperError error);
}
