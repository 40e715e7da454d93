/*
 * EmvTxnFailedState calls onSuccess when completed normally, otherwise onError with the error.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface FailureListener extends BaseTransactionListener {

    void onSuccess();

    void onError(IngenicoRbaWrapperError error);

}
