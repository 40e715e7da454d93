/*
 * Reports a step's outcome as either onSuccess or onError with the failure.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface CompletionListener extends BaseTransactionListener {
    void onSuccess();

    void onError(IngenicoRbaWrapperError error);
}
