/*
 * Receives the successful capture-survey response, the request and the callback on the main
 * thread; its body is empty, so the callback is never called here.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject

internal fun captureSurveySuccessHandler(
    resultType: UseCaseResult.Success<HashMap<String, Any>>,
    payRequestObject: MPPaymentRequestObject,
    callback: (payObject: HashMap<String, Any>?, error: MPError?) -> Unit
) {

}
