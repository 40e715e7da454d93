/*
 * Callbacks for tip entry: the entered gratuity arrives through onEntered, a skipped entry through
 * onSkipped, and failures through onError.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface GratuityListener extends BaseTransactionListener {
    void onSkipped();

    void onEntered(IngenicoGratuityEntryResponse response);

    void onError(IngenicoRbaWrapperError error);
}
