/*
 * Writes each result's message and success flag to the debug log; onDone does nothing.
 */
package com.jalvonor.valorvp500sdk

class TransactionLogger(private val controller: CardTransactionHandler) : ResultCallback {
    override fun onResult(success: Boolean, message: String) {
        AppLogger().logDebug("StratTran", "$message $success")
    }

    override fun onDone() {}
}
