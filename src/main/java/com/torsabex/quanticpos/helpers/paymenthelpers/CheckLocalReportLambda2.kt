/*
 * Wraps a listener and a report response; invoke reports the response via onLocalReportResponse,
 * null in the first slot, response in the second.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.pax.poslink.ReportResponse
import kotlinx.coroutines.CoroutineScope

class CheckLocalReportLambda2(private val listener:PaxGatewayListener, private val resp: ReportResponse) {

    suspend fun invoke(scope: CoroutineScope) {

        listener.onLocalReportResponse(null, resp)

    }

}
