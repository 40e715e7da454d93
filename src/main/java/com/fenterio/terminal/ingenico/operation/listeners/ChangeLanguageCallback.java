package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface ChangeLanguageCallback { //GEN
    void onLanguageChanged();
    void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError);
    void onLanguageStarted();
}
