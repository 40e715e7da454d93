/*
 * Finishes a successful manual payment. The response map goes through
 * MPQuestHelper.validateCommonResponse with fetchTransaction set on the payment request. Its
 * callback logs the outcome, adds card details and the JWT to map data, then calls completion.
 * After validation returns, the loader is hidden and transaction mode is switched off.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest

internal suspend fun handleManualPaymentSuccess(
        result: UseCaseResult<*>,
        payRequest: MPPaymentRequestObject,
        transRequest: CBTransactionRequest?,
        reqLogObject: HashMap<String, Any>,
        completion: (Any?, MPError?) -> Unit,
        bin: Any?,
        last4: Any?,
        cardType: Any?,
        expDate: Any?,
        jwt: String
) {
    // Requires a UseCaseResult.Success whose data is a Map; anything else throws
    // ClassCastException.
    val response = (result as UseCaseResult.Success<*>).data as Map<String, Any?>
    payRequest.fetchTransaction = true
    MPQuestHelper.validateCommonResponse(payRequest, HashMap(response), { data, error ->
        if (error == null) { // if we have no error
            MPDeviceLogManager.createTransactionResponseLoging(data, reqLogObject, error = null)
        } else { // if we have error
            MPDeviceLogManager.createTransactionResponseLoging(data, reqLogObject, error = error)
        }

        // Only HashMap data is enriched; these keys overwrite any same-named entries and may hold
        // null.
        if( data is HashMap<*, *>) {
            (data as HashMap<String, Any?>).put("bin", bin)
            (data as HashMap<String, Any?>).put("last-four", last4)
            (data as HashMap<String, Any?>).put("card-type", cardType)
            (data as HashMap<String, Any?>).put("exp-date", expDate)
            (data as HashMap<String, Any?>).put("jwtToken", jwt)
        }

        completion(data, error)
    }, transRequest)
    QMessage.hideLoader()
    MPPaxHelperManager.setInTransactionMode(false)
}
