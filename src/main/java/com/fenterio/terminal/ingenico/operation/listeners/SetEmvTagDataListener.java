package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface SetEmvTagDataListener { //GEN
    void onSuccess();
    void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onSetEmvTagDataFailure(IngenicoRbaWrapperError error);
    void onSetEmvTagDataStarted();
}
