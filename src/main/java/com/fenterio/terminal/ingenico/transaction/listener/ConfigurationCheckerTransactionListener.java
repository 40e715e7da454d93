/*
 * Callbacks for a configuration check: session key types arrive as an EnumSet through onKeyTypes,
 * next to success and error.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.EnumSet;

public interface ConfigurationCheckerTransactionListener extends BaseTransactionListener {
    void onSuccess();

    void onError(IngenicoRbaWrapperError error);

    void onKeyTypes(EnumSet<ECLSessionKeyType> value);
}
