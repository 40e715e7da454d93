/*
 * Switches to the main dispatcher and runs an empty block there.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun testAuthTrans() {
    withContext(Dispatchers.Main) {
    }
}
