package com.torsabex.quanticpos.receipts

/**
 * Wraps a completion lambda as a Runnable that just invokes it.
 */
class PrintFailedRunnable(private val completion: () -> Unit) : Runnable {
    override fun run() {
        completion()
    }
}
