/*
 * Receiver of CheckSessionKeysState results: success, a set of key types still required, or an
 * error.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.BaseTransactionListener;

import java.util.EnumSet;

public interface SessionKeysCheckListener extends BaseTransactionListener {
    void onSuccess();

    void onSessionKeysRequired(EnumSet<ECLSessionKeyType> sessionKeysTypeSet);

    void onError(IngenicoRbaWrapperError e);

    /**
     * The default does nothing and so never advances; ConfigurationCheckerFlow overrides it to
     * move to the next step.
     */
    default void onNextState() {}
}
