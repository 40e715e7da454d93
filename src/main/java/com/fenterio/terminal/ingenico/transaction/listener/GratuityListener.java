/*
 * Callbacks for tip entry: the entered gratuity arrives through onEntered, a skipped entry through
 * onSkipped, and failures through onError.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface GratuityListener extends BaseTransactionListener {
    /** A skipped entry counts as no gratuity, and the flow goes on. */
    default void onSkipped() {
        onStateFinished();
    }

    default void onEntered(IngenicoGratuityEntryResponse response) {
        onGratuityEntryAvailable(response);
    }

    default void onError(IngenicoRbaWrapperError error) {
        onFailure(error);
    }

    default void onShowEntry() {}
    default void onResponse(IngenicoGratuityEntryResponse response) {
        onGratuityEntryAvailable(response);
    }

    default void onGratuityRequested() {}

    default void onGratuityEntryAvailable(IngenicoGratuityEntryResponse response) {}

    default void onFailure(IngenicoRbaWrapperError error) {}

    default void onStateFinished() {}
}
