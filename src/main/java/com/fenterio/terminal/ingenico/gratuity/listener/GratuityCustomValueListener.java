package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface GratuityCustomValueListener { //GEN
    void onCustomValueEntered();
    void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onStarted();
}
