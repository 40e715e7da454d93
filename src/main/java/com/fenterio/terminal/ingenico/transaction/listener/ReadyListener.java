/*
 * EmvInitState calls onReady after its timeout and forwards errors to onError.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface ReadyListener extends BaseTransactionListener {
    void onReady();

    void onError(IngenicoRbaWrapperError error);
}
