/*
 * Unwraps a successful result and passes its map to the callback with a null error, then logs the
 * API counter.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.model.MPError

suspend fun commonAPIPOSTSuccessCallback(
    result: UseCaseResult<Any>,
    callbackDejavoo: (data: Any?, error: MPError?) -> Unit
) {
    // Only the Success class is checked at runtime; the map type is assumed unchecked.
    @Suppress("UNCHECKED_CAST")
    val response = (result as UseCaseResult.Success<HashMap<String, Any?>>).data
    callbackDejavoo(response, null)
    showLogs("commonAPIPOSTRequestwithCallback", "APICOUNT: ${MPDejavooHelper.countapi}")
}
