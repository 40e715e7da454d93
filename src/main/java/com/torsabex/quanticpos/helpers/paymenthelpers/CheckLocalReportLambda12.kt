/*
 * Carries an Exception to the listener: invoke calls onLocalReportResponse with null first and the
 * exception as the second argument.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import kotlinx.coroutines.CoroutineScope

class CheckLocalReportLambda12(private val listener:PaxGatewayListener, private val e: Exception) {

    suspend fun invoke(scope: CoroutineScope) {

        listener.onLocalReportResponse(null, e)

    }

}
