/*
 * Callbacks delivering an IngenicoEmvAuthorizationRequest through onRequest, or an error through
 * onError.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface EmvRequestListener extends BaseTransactionListener {
    void onRequest(IngenicoEmvAuthorizationRequest request);

    void onError(IngenicoRbaWrapperError error);
}
