/*
 * Sends a successful tip response through common validation, logs the outcome with the request
 * log, and passes it to completion. It then hides the loader and clears transaction mode.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError

internal fun handleTipSuccess(
    result: UseCaseResult<*>,
    reqLogObject: HashMap<String, Any>,
    completion: (Any?, MPError?) -> Unit
) {
    // Requires a Success whose data is a HashMap; otherwise the cast throws.
    val rawJson = (result as UseCaseResult.Success<*>).data as HashMap<String, Any?>
    val rawJson1 = HashMap<String, Any?>(rawJson)
    MPQuestHelper.validateCommonResponse(null, rawJson1, { resp, error ->
        if (error == null)
            MPDeviceLogManager.createTransactionResponseLoging(
                resp,
                reqLogObject, error = null
            )
        else
            MPDeviceLogManager.createTransactionResponseLoging(
                resp,
                reqLogObject, error = error
            )
        completion(resp, error)

        if (error?.errorCode == "10") {
        }
    }, null)
    QMessage.hideLoader()

    // Runs once validateCommonResponse returns, whether or not its callback has run by then.
    MPPaxHelperManager.setInTransactionMode(false)
}
