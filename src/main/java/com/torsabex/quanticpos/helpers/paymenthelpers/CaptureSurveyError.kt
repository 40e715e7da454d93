/*
 * Reports a failed survey capture by hiding the loader and passing the error message to the
 * callback with no result.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError

internal fun MPAMPAgentHelper.captureSurveyError(
    result: UseCaseResult<java.util.HashMap<String, Any>>,
    callback: (captureResult: HashMap<String, Any>?, error: MPError) -> Unit
) {
    QMessage.hideLoader()
    // The caller must pass an Error, because any other result makes this cast throw.
    callback.invoke(null, MPError((result as UseCaseResult.Error).exception.message ?: ""))
}
