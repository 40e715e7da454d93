package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Reports that the account type form is shown through onAccountTypeSelectionStarted or a failure
 * through onError.
 */
public interface AccountTypeSelectionStartListener {
    void onAccountTypeSelectionStarted();
    void onError(IngenicoRbaWrapperError error);
}
