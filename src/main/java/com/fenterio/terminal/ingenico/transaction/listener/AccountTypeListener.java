/*
 * Callbacks for an account-type step: the selected type arrives through onAccountType, a failure
 * through onError.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface AccountTypeListener extends BaseTransactionListener {
    void onAccountType(IngenicoAccountType type);

    void onError(IngenicoRbaWrapperError error);
}
