/*
 * Calls the completion callback with false, so the caller sees the fallback path as unsuccessful.
 */
package com.torsabex.quanticpos.printer

private suspend fun reportCashDrawerFallback(completion: (Boolean) -> Unit) = completion(false)
