/*
 * Success path for image printing: hides the loader first, then runs the caller's completion
 * callback.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult

fun printImageSuccess(result: UseCaseResult.Success<HashMap<String, Any?>>, completion: () -> Unit) {
    val response = result.data
    QMessage.hideLoader()
    completion()
}
