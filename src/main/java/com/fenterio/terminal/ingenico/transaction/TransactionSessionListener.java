/*
 * Callbacks through which a transaction session reports status changes, errors, the set of session
 * key types requested, readiness, timeout and cancellation back to its client.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.EnumSet;

/**
 * The transaction session listener.
 */
public interface TransactionSessionListener {
    void onStatus(IngenicoRbaWrapperStatus wrapperStatus);

    void onError(IngenicoRbaWrapperError error);

    void onSessionKeys(EnumSet<ECLSessionKeyType> keysRequested);

    void onReady();

    void onTimeout();

    void onCancel();
}
