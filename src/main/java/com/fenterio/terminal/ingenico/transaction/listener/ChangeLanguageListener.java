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
    void onChanged(IngenicoChangeLanguageResponse response);

    /**
     * Response if the language could not change.
     *
     * @param error The error.
     */
    void onError(IngenicoRbaWrapperError error);
}
