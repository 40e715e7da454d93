package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface ChangeLanguageCallback {
default void onLanguageChanged() {}
    default void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onLanguageStarted() {}
}
