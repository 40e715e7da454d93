/*
 * Voids a Dejavoo transaction by sending a cancel request, built from the payment gateway, through
 * MPApiHelper's gift-card call.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.paymenthelpers.MPDejavooHelper
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil

suspend fun voidDejavooTransaction(paymentGateway: CBPaymentGateway) {
    val dejavooRequest = MPDejavooHelper.createDejavooCancelRequest(paymentGateway)
    // Replaces the shared apiService with one for the request's URL, using timeoutInterval for
    // both timeouts; this must happen before the send below.
    MPApiHelper.apiService = RetrofitUtil.createUnformattedApiServiceUnsafe(dejavooRequest.serviceURl, dejavooRequest.timeoutInterval, dejavooRequest.timeoutInterval)
    MPApiHelper.dejavooGiftCard(dejavooRequest)
}
