/*
 * Handles a failed network void: it logs the error's exception message, then reports it through
 * completion with no result and hides the loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError

fun handleVoidError(
    result: UseCaseResult<*>,
    reqLogObject: HashMap<String, Any>,
    completion:  (Any?, MPError?) -> Unit
) {
    // Requires an Error result, since the cast throws on any other case; sendVoidTransaction only
    // calls this from its Error branch.
    MPDeviceLogManager.createTransactionResponseLoging(result, reqLogObject, error = MPError((result as UseCaseResult.Error).exception.message ?: ""))
    completion(null, MPError((result as UseCaseResult.Error).exception.message ?: ""))
    QMessage.hideLoader()
}
