/*
 * Callback contract for a session-key check: it reports success when nothing is missing, reports
 * the set of key types when keys must be loaded, or reports an error.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.BaseTransactionListener;

import java.util.EnumSet;

public interface CheckSessionKeysCallback extends BaseTransactionListener {
    void onSuccess();

    void onSessionKeysRequired(EnumSet<ECLSessionKeyType> sessionKeysTypeSet);

    void onError(IngenicoRbaWrapperError e);
}
