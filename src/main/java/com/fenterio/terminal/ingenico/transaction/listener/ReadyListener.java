/*
 * EmvInitState calls onReady after its timeout and forwards errors to onError.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface ReadyListener extends BaseTransactionListener {
    default void onReady() {
        onSuccess();
    }

    default void onError(IngenicoRbaWrapperError error) {
        onFailure(error);
    }
    default void onSuccess() {}

    default void onFailure(IngenicoRbaWrapperError error) {}
}
