package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

/** The transaction flow's side of account type selection; an error from the state arrives as onFailure. */
public interface AccountTypeSelectionListener extends PageType {
    default void onFailure(IngenicoRbaWrapperError error) {}

    default void onStateFinished() {}

    @Override
    default void onStatus(IngenicoRbaWrapperStatus status) {}

    @Override
    default void onAccountTypeSelected(IngenicoAccountType accountType) {}

    @Override
    default void onError(IngenicoRbaWrapperError error) {
        onFailure(error);
    }
}
