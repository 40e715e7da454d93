package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface GratuityCustomValueListener {
default void onCustomValueEntered() {}
    default void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onStarted() {}
}
