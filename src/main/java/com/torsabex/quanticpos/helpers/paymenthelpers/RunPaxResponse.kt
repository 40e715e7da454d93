/*
 * A suspend entry point that passes a received PAX payment response, with its request, payment
 * object and listener, unchanged to MPPaxHelperManager.handlePaxResponse.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.pax.poslink.PaymentRequest
import com.pax.poslink.PaymentResponse

internal suspend fun runPaxResponse(
    topActivity: Context,
    resp: PaymentResponse,
    request: PaymentRequest,
    payReqObject: MPPaymentRequestObject,
    listener: PaxGatewayListener
) {
    MPPaxHelperManager.handlePaxResponse(topActivity, resp, request, payReqObject, listener)
}
