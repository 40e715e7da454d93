/*
 * Status updates and a finish signal shared by all the transaction listeners here.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

public interface BaseTransactionListener {
    default void onStatus(IngenicoRbaWrapperStatus status) {}

    default void onFinished() {}
}
