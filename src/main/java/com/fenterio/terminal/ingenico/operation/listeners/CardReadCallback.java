package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface CardReadCallback {
default void onCardRead() {}
    default void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onCardEntryPrompt() {}
default void onCardReadFinished() {}
default void onCardReadFailure(IngenicoRbaWrapperError wrapperError) {}
}
