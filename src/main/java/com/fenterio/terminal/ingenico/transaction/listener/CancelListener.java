package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Cancel callback listener.
 */
public interface CancelListener extends BaseTransactionListener {

    /**
     * Response if no errors were raised.
     */
    void onSuccess();

    /**
     * Response if errors were raised.
     *
     * @param error The error.
     */
    void onError(IngenicoRbaWrapperError error);
}
