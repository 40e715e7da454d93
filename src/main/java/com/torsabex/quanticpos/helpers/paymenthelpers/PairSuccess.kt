/*
 * Checks a pairing response and passes its body to the callback only on HTTP 200 with non-empty
 * authToken and serialNumber strings, hiding the loader on every path.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import retrofit2.Response

internal fun pairSuccess(
    response: UseCaseResult.Success<Response<Map<String, Any>>>, callback: (result: Map<String, Any>
    ) -> Unit
) {
    val apiRes = response.data
    if (apiRes.isSuccessful && apiRes.code() == 200
    ) {
        val body = apiRes.body()
        if (body != null && body.isNotEmpty()) {
            // Now check if authToken and serialNumber are non-empty
            val authToken = body["authToken"] as? String
            val serialNumber = body["serialNumber"] as? String

            // If either value is missing, empty or not a String, the callback is skipped and no
            // toast is shown.
            if (!serialNumber.isNullOrEmpty() && !authToken.isNullOrEmpty()) {
                callback(body)
            }
        } else {
            QMessage.showToast("Unable to pair")
        }
    } else {
        QMessage.showToast("Unable to pair")
    }
    QMessage.hideLoader()

}
