package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

public interface PinEntryListener { //GEN
    void onPinData(IngenicoPinData ingenicoPinData);
    void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onStatus(IngenicoRbaWrapperStatus ingenicoRbaWrapperStatus);
    void onFailure(IngenicoRbaWrapperError error);
    void onPinEntered(IngenicoPinData pinData);
    void onStateFinished();
}
