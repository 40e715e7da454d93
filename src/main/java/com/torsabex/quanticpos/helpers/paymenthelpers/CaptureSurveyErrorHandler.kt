/*
 * Hides the loader, then calls back with a null payload and the exception's message, or an empty
 * message when it has none.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError

internal fun captureSurveyErrorHandler(
    resultType: UseCaseResult.Error,
    callback: (payObject: HashMap<String, Any>?, error: MPError?) -> Unit) {
    QMessage.hideLoader()
    callback(null,MPError(resultType.exception.message?:""))
}
