/*
 * Outcome callbacks for the EMV response step: onSuccess or onError.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface EmvResponseListener extends BaseTransactionListener {
    default void onSuccess() {}

    default void onError(IngenicoRbaWrapperError error) {
        onFailure(error);
    }

    default void onFailure(IngenicoRbaWrapperError error) {}
    default void onStateFinished() {}
    default void onCompleted() {
        onSuccess();
    }
}
