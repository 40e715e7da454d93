package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

public class PageType {
    public void onAccountTypeSelected(IngenicoAccountType ingenicoAccountType) { } //GEN
    public void onError(IngenicoRbaWrapperError ingenicoRbaWrapperError) { } //GEN
    public void onStatus(IngenicoRbaWrapperStatus ingenicoRbaWrapperStatus) { } //GEN
}
