/*
 * Callbacks for authorization: the IngenicoAuthorizationResponse arrives through onAuthorized, a
 * failure through onError.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface AuthorizationListener extends BaseTransactionListener {
    void onAuthorized(IngenicoAuthorizationResponse response);

    void onError(IngenicoRbaWrapperError error);
}
