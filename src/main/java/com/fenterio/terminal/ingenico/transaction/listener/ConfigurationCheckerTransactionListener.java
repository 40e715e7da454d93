/*
 * Callbacks for a configuration check: session key types arrive as an EnumSet through onKeyTypes,
 * next to success and error.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.EnumSet;

public interface ConfigurationCheckerTransactionListener extends BaseTransactionListener {
    default void onSuccess() {}

    default void onError(IngenicoRbaWrapperError error) {
        onFailure(error);
    }

    default void onKeyTypes(EnumSet<ECLSessionKeyType> value) {
        onSessionKeysRequired(value);
    }

    default void onFailure(IngenicoRbaWrapperError error) {}
    default void onSessionKeysRequired(EnumSet<ECLSessionKeyType> requiredSessionKeyTypes) {}
    default void onStateFinished() {}
    default void onCompleted() {
        onSuccess();
    }
}
