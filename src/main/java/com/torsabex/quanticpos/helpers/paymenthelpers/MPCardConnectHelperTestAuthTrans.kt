/*
 * Points MPApiHelper at the payment request's gateway URL, sends a CardConnect auth request, and
 * hides the loader on the main thread when the result is success, error or empty; the response
 * itself is never read.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun testAuthTrans(payReqObject: MPPaymentRequestObject, rqstHeader: HashMap<String, Any>, rqst : HashMap<String, Any>) {

    // The shared API service is replaced before the request; a null gateway or URL yields an empty
    // base URL.
    MPApiHelper.setApiService( RetrofitUtil.createBaseApiService(payReqObject.gateway?.gateWayURL?: ""))
    when (val result = MPApiHelper.cardConnectAuthRequest(rqstHeader, rqst )) {
        is UseCaseResult.Success -> {
            // Hiding the loader is switched onto Dispatchers.Main.
            withContext(Dispatchers.Main) {
                QMessage.hideLoader()
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                QMessage.hideLoader()
            }
        }
        is UseCaseResult.Empty -> {
            withContext(Dispatchers.Main) {
                QMessage.hideLoader()
            }
        }
        else -> {}
    }
}
