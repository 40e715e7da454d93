/*
 * Keeps a listener and a ProcessTransResult; invoke forwards that result to onLocalReportResponse
 * in the second position, leaving the first argument null.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.pax.poslink.ProcessTransResult
import kotlinx.coroutines.CoroutineScope

class CheckLocalReportLambda10(private val listener:PaxGatewayListener, private val transResult: ProcessTransResult) {

    suspend fun invoke(scope: CoroutineScope) {

        listener.onLocalReportResponse(null, transResult)

    }

}
