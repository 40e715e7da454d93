/*
 * Runs the given completion callback right away, on the caller's thread.
 */
package com.torsabex.quanticpos.printer

internal fun completePendingRerouteDecision(completion: () -> Unit) {
    completion()
}
