/*
 * Passes the given drawer status straight to the completion callback without changing it.
 */
package com.torsabex.quanticpos.printer

private suspend fun reportCashDrawerStatus(completion: (Boolean) -> Unit, status: Boolean) =
    completion(status)
