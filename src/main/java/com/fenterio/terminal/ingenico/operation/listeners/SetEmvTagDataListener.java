package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface SetEmvTagDataListener {
    default void onSuccess() {}
    default void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onSetEmvTagDataFailure(IngenicoRbaWrapperError error) {}
    default void onSetEmvTagDataStarted() {}
}
