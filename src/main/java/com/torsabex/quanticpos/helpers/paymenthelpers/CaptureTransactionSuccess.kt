/*
 * Two overloads handle a successful capture response and report it through a completion callback.
 * The first logs the raw data and asks MPCardConnectHelper.isCardConnectTransactionApproved with
 * the "capture" tag. A declined response carries its "resptext" as the error, or else a localized
 * unknown-error text. The second copies the data into a HashMap and runs
 * MPQuestHelper.validateCommonResponse, which decides what is logged and forwarded. It then hides
 * the loader and sets PAX transaction mode to false.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPPaymentRequestObject

internal fun captureTransactionSuccess(
        result: UseCaseResult.Success<HashMap<String, Any>>,
        reqLogObject: HashMap<String, Any>,
        completion: (Any, MPError?) -> Unit,
) {
    val data = result.data
    // Logging happens before the approval check, so declined captures are logged too.
    MPDeviceLogManager.createTransactionResponseLoging(data, reqLogObject)

    val transactionResponse = MPCardConnectHelper.isCardConnectTransactionApproved(
            data,
            "capture"
    )
    // The Boolean first element of the pair decides approval.
    val status = transactionResponse.first

    if (status) {
        completion.invoke(data, null)
    } else {
        // The type check guards the cast: a missing or non-String resptext falls through to the
        // localized default.
        if (data["resptext"] is String) {
            val resptext = data["resptext"] as String
            completion.invoke(data, MPError(resptext))
        } else {
            val defaultMessage = localizedString(R.string.unknown_error)
            completion.invoke(data, MPError(defaultMessage))
        }
    }
}

internal fun captureTransactionSuccess(result: UseCaseResult.Success<*>,
                                       payReqObject: MPPaymentRequestObject,
                                       reqLogObject: HashMap<String,Any>,
                                       completion: (response: Any?, error: MPError?) -> Unit) {

    // Turns the untyped data into a mutable HashMap for the validator.
    val response = HashMap(result.data as Map<String, Any?>)

    MPQuestHelper.validateCommonResponse(payReqObject,response, { res, error ->
        when(error == null) {
            true -> {
                MPDeviceLogManager.createTransactionResponseLoging(res, reqLogObject, null , null)
            }
            false -> {
                MPDeviceLogManager.createTransactionResponseLoging(res, reqLogObject, null , error)
            }
        }
        completion(res, error)
    },null)
    QMessage.hideLoader()
    // Transaction mode is cleared after the loader is hidden.
    MPPaxHelperManager.setInTransactionMode(false)
}
