/*
 * Converts a failed void into an MPError, logs it, and passes it to completion with a null
 * response.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import java.util.HashMap

/**
 * Handle void error
 */
internal fun onVoidError(
    result: UseCaseResult.Error,
    reqLogObject: HashMap<String, Any>,
    completion: (response: Any?, error: MPError?) -> Unit
) {
    // The first parsed part carries the error text and the third is what gets logged as the
    // response.
    val errors = MPDejavooHelper.parseErrorMessage(result.exception)
    val error = MPError(errors.first)
    MPDeviceLogManager.createTransactionResponseLoging(
        errors.third,
        reqLogObject,
        error = error
    )
    completion(null, error)
}
