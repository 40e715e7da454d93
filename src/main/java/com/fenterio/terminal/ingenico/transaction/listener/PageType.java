package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

/** What the account type selection state reports: the account chosen, an error, or a status. */
public interface PageType {
    void onAccountTypeSelected(IngenicoAccountType accountType);

    void onError(IngenicoRbaWrapperError error);

    void onStatus(IngenicoRbaWrapperStatus status);
}
