/*
 * EmvTxnCompleteState calls onCompleted as soon as it is entered.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

public interface CompletedListener extends BaseTransactionListener {
    void onCompleted();
}
