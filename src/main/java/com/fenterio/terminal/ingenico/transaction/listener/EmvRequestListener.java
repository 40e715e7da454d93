/*
 * Callbacks delivering an IngenicoEmvAuthorizationRequest through onRequest, or an error through
 * onError.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface EmvRequestListener extends BaseTransactionListener {
    default void onRequest(IngenicoEmvAuthorizationRequest request) {
        onEmvAuthRequestDataAvailable(request);
    }

    default void onError(IngenicoRbaWrapperError error) {
        onFailure(error);
    }

    default void onEmvAuthRequestDataAvailable(IngenicoEmvAuthorizationRequest request) {}
    default void onFailure(IngenicoRbaWrapperError error) {}
    default void onStateFinished() {}
}
