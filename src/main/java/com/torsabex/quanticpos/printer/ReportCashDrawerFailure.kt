/*
 * Reports the cash drawer outcome by always invoking the completion callback with false.
 */
package com.torsabex.quanticpos.printer

private suspend fun reportCashDrawerFailure(completion: (Boolean) -> Unit) = completion(false)
