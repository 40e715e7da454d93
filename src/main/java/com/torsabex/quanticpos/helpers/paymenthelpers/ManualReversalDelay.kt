/*
 * Suspends the calling coroutine for one second and does nothing else.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import kotlinx.coroutines.delay

suspend fun manualReversalDelay(){
    delay(1000)
}
