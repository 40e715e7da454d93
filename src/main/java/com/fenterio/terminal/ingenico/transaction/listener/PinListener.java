/*
 * Callbacks for PIN entry: the captured IngenicoPinData arrives through onPinData, a failure
 * through onError.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface PinListener extends BaseTransactionListener {
    void onPinData(IngenicoPinData data);

    void onError(IngenicoRbaWrapperError error);
}
