package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoChangeLanguageResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Change Language callback listener
 */
public interface ChangeLanguageListener extends BaseTransactionListener {
    /**
     * Response if the language changed.
     *
     * @param response The response object.
     */
    default void onChanged(IngenicoChangeLanguageResponse response) {
        onLanguageChanged(response);
    }

    /**
     * Response if the language could not change.
     *
     * @param error The error.
     */
    default void onError(IngenicoRbaWrapperError error) {
        onFailure(error);
    }

    default void onLanguageChanged(IngenicoChangeLanguageResponse response) {}

    default void onFailure(IngenicoRbaWrapperError error) {}

    default void onStateFinished() {}
}
