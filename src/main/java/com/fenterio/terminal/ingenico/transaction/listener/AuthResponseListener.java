package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

public interface AuthResponseListener { //GEN
    void onResponse(IngenicoAuthorizationResponse ingenicoAuthorizationResponse);
    void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onAuthResponseDataAvailable(IngenicoAuthorizationResponse response);
    void onFailure(IngenicoRbaWrapperError error);
    void onStateFinished();
    void onStatus(IngenicoRbaWrapperStatus status);
}
