package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

public interface AuthResponseListener {
    default void onResponse(IngenicoAuthorizationResponse ingenicoAuthorizationResponse) {}
    default void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onAuthResponseDataAvailable(IngenicoAuthorizationResponse response) {}
    default void onFailure(IngenicoRbaWrapperError error) {}
    default void onStateFinished() {}
    default void onStatus(IngenicoRbaWrapperStatus status) {}
}
