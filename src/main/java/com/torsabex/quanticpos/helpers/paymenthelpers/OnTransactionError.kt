/*
 * Handles a failed tap-and-pay transaction: after a one-second pause it reattaches the secondary
 * display, hides the loader and logs the raw JSON, then converts it to a map, parses an error from
 * it and passes both with the payment and transaction requests to the helper that reports through
 * the completion.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.toMap
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import kotlinx.coroutines.delay
import org.json.JSONObject

internal suspend fun onTransactionError(
    jsonObject: JSONObject,
    payReqObject: MPPaymentRequestObject,
    transRequest: CBTransactionRequest?,
    completion: (Any?, MPError?) -> Unit,
) {
    delay(1_000)
    MPExecutionManager.reattachSecondaryDisplay()
    QMessage.hideLoader()
    showLogs("Dejavoo","onTransactionError--${jsonObject}")

    val transactionResponse = jsonObject.toMap()
    val dejavooError = MPDejavooTapAndPayHelper.parseTapPayError(transactionResponse)
    MPDejavooTapAndPayHelper.handleTapPayErrorResponse(transactionResponse, dejavooError, payReqObject, transRequest, completion)
}
