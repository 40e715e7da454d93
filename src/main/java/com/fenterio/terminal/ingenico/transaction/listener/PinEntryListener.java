package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

public interface PinEntryListener {
    default void onPinData(IngenicoPinData ingenicoPinData) {}
    default void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}
    default void onStatus(IngenicoRbaWrapperStatus ingenicoRbaWrapperStatus) {}
    default void onFailure(IngenicoRbaWrapperError error) {}
    default void onPinEntered(IngenicoPinData pinData) {}
    default void onStateFinished() {}
}
