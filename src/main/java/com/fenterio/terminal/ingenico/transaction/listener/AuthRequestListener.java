package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

public interface AuthRequestListener { //GEN
    void onRequestSent();
    void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onStatus(IngenicoRbaWrapperStatus ingenicoRbaWrapperStatus);
    void onAuthRequestDataAvailable();
    void onFailure(IngenicoRbaWrapperError error);
    void onStateFinished();
}
