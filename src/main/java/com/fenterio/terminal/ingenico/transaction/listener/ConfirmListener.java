package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Confirm callback listener
 */
public interface ConfirmListener extends BaseTransactionListener {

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
