/*
 * Voids an earlier transaction through a Valor SDK client built from the payment request's
 * gateway. Each request timeout falls back to 300 when the gateway or its timeout is absent. The
 * request log is written before the call. The callback logs the response, then clears transaction
 * mode on the main dispatcher and passes the SDK response and error to completion unchanged.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.mirefen.valorsdk.api.ValorSdkFactory
import com.torsabex.mirefen.valorsdk.model.MPError
import com.torsabex.mirefen.valorsdk.model.SdkConfig
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.utils.mapper.convertToSdkGateway
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun voidApiTransaction(
    payReqObject: MPPaymentRequestObject,
    completion: (Any?, MPError?) -> Unit
) {

    // The gateway URL fills both URL slots of the config
    val config = SdkConfig(
        payReqObject.gateway?.gateWayURL,
        payReqObject.gateway?.gateWayURL,
        60,
        payReqObject.gateway?.requestTimeOut?.toLong() ?: 300,
        payReqObject.gateway?.requestTimeOut?.toLong() ?: 300,
    )

    // A new SDK client is built on every void call from the config above.
    val sdk = ValorSdkFactory.create(true, config, true)

    val sdkGateway = payReqObject.gateway.convertToSdkGateway()
    val data = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, sdkGateway.toJsonString())
    // The original reference number identifies the transaction to void, and the surcharge
    // indicator is fixed at 1.
    sdk.voidTx(
        gateway = sdkGateway,
        refTxnId = payReqObject.orgRefNum,
        surchargeIndicator = 1
    ) { response, sdkError ->
        if (sdkError == null) {
            MPDeviceLogManager.createTransactionResponseLoging(
                response,
                data,
                error = null
            )
            CoroutineScope(Dispatchers.Main).launch {
                MPPaxHelperManager.setInTransactionMode(false)
                completion(response, sdkError)
            }
        } else {
            MPDeviceLogManager.createTransactionResponseLoging(
                response,
                data,
                error = sdkError
            )
            CoroutineScope(Dispatchers.Main).launch {
                MPPaxHelperManager.setInTransactionMode(false)
                completion(response, sdkError)
            }
        }
        // Hides the loader once the SDK callback has run.
        QMessage.hideLoader()
    }
    // Hides the loader as soon as voidTx returns, which may happen before the callback.
    QMessage.hideLoader()
}
