/*
 * Sends a refund through the Valor SDK for a non-null gateway and reports the outcome to the
 * caller. The SDK callback first logs the request and response. Then, on the main dispatcher, it
 * clears transaction mode and calls completion with the raw response. If the SDK failed,
 * completion also gets an app-level error built from the SDK error's display message.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.mirefen.valorsdk.api.ValorSdk
import com.torsabex.mirefen.valorsdk.model.Gateway
import com.torsabex.mirefen.valorsdk.model.MPError
import com.torsabex.quanticpos.model.MPError as AppMPError
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

suspend fun refundTransactionApi(
    request: Gateway?,
    valorSdk: ValorSdk,
    payReqObject: MPPaymentRequestObject,
    model: MPTransactionObject,
    isFullRefundVoidAllowed: Boolean,
    completion: (Any?, AppMPError?) -> Unit
) {
    // A null gateway skips the refund entirely, so completion is never called and the loader stays
    // visible.
    request?.let {
        // The amount is rounded to two decimals before sending, and the surcharge indicator is
        // fixed at 1.
        valorSdk.refund(
            gateway = it,
            parentTenderType = payReqObject.tenderType.toString(),
            transactionRef = payReqObject.orgRefNum,
            transactionNumber = payReqObject.refID,
            amount = payReqObject.amount.roundTo2Decimal(),
            surchargeIndicator = 1,
            refundAction = model.currentAction.rawValue,
            isFullRefundVoidAllowed = isFullRefundVoidAllowed
        ) { response, sdkError ->
            val data = MPDeviceLogManager.createTransactionRequestLoging(
                payReqObject,
                it.toJsonString()
            )
            if (sdkError == null) {
                MPDeviceLogManager.createTransactionResponseLoging(
                    response,
                    data,
                    error = sdkError
                )
                CoroutineScope(Dispatchers.Main).launch {
                    MPPaxHelperManager.setInTransactionMode(false)
                    // In this branch sdkError is null, so the error passed on is always null.
                    completion(response, sdkError?.let { AppMPError(it.displayMessage) })
                }
            } else {
                MPDeviceLogManager.createTransactionResponseLoging(
                    response,
                    data,
                    error = sdkError
                )
                CoroutineScope(Dispatchers.Main).launch {
                    MPPaxHelperManager.setInTransactionMode(false)
                    // Only the SDK error's display message is carried into the app-level error.
                    completion(response, sdkError?.let { AppMPError(it.displayMessage) })
                }
            }
            // Runs right after the launch, so the loader may hide before completion runs on the
            // main thread.
            QMessage.hideLoader()
        }
    }
}
