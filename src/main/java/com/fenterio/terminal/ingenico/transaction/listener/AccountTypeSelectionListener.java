package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

public interface AccountTypeSelectionListener { //GEN
    void onFailure(IngenicoRbaWrapperError error);
    void onStateFinished();
    void onStatus(IngenicoRbaWrapperStatus status);
    void onAccountTypeSelected(IngenicoAccountType accountType);
}
