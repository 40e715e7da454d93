package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

public interface AuthRequestListener {
    default void onRequestSent() {}
    default void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onStatus(IngenicoRbaWrapperStatus ingenicoRbaWrapperStatus) {}
    default void onAuthRequestDataAvailable() {}
    default void onFailure(IngenicoRbaWrapperError error) {}
    default void onStateFinished() {}
}
