/*
 * Fetches the capture result through MPAMPSerialHelper, then passes that response, the caller's
 * callback and the original request to pollCaptureResult in a main-thread coroutine.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun captureResultInInterval(request: MPServiceRequest, callback: (HashMap<String, Any>?, MPError?) -> Unit) {

    MPAMPSerialHelper.getGetCaptureResultFromAPi(request) { resultResponse, error ->
        CoroutineScope(Dispatchers.Main).launch {
            pollCaptureResult(resultResponse, callback, request)
        }
    }
}
