/*
 * Unlike the other report callbacks here, invoke puts the report response in the first argument of
 * onLocalReportResponse and null in the second.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.pax.poslink.ReportResponse
import kotlinx.coroutines.CoroutineScope

class CheckLocalReportLambda6(private val listener:PaxGatewayListener, private val resp: ReportResponse) {

    suspend fun invoke(scope: CoroutineScope) {

        listener.onLocalReportResponse(resp, null)

    }

}
