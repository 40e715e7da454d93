/*
 * Receiver of UsCommonDebitState results, either success or an error, with onNextState as the
 * optional hook for advancing.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.BaseTransactionListener;

public interface UsCommonDebitCheckListener extends BaseTransactionListener {
    void onSuccess();

    void onError(IngenicoRbaWrapperError e);

    default void onNextState() {}
}
