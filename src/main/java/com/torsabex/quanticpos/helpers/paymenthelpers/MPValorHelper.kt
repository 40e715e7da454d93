package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.mirefen.valorsdk.api.ValorSdkFactory
import com.torsabex.mirefen.valorsdk.model.SdkConfig
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.utils.mapper.convertToSdkGateway
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.torsabex.mirefen.valorsdk.model.MPError as ValorMPError

/**
 * Helper for Valor SDK operations.
 */
object MPValorHelper {

    /**
     * Sends batch close request using Valor SDK
     *
     * @param gtW Payment gateway configuration
     * @param transDetail Transaction detail containing batch ID
     * @param completion Callback with batch output and error
     */
    fun sendBatchCloseRequestValor(
        gtW: CBPaymentGateway,
        transDetail: CBTransactionDetail,
        completion: (Any?, ValorMPError?) -> Unit
    ) {
        // The whole request runs on an IO coroutine, so this method returns at once and the
        // outcome arrives only through the callbacks below.
        CoroutineScope(Dispatchers.IO).launch {
            // A new SDK instance is built on every call. Connect timeout is fixed at 60 seconds,
            // and request and write timeouts fall back to 300 seconds when the gateway sets none.
            val sdk = ValorSdkFactory.create(
                true,
                SdkConfig(
                    baseUrl = gtW.gateWayURL,
                    baseUrlUserSync = gtW.gateWayURL,
                    connectTimeoutSec = 60,
                    requestTimeoutSec = (gtW.requestTimeOut ?: 300).toLong(),
                    writeTimeoutSec = (gtW.requestTimeOut ?: 300).toLong()
                ),
                true
            )

            // Holds the same values passed to batchClose, so the response log records what was
            // sent. A null batch ID becomes an empty batch number here and in the call.
            val logRequest = hashMapOf<String, Any?>(
                "batchNo" to (transDetail.batchID ?: ""),
                "gateway" to gtW.convertToSdkGateway()
            )

            sdk.batchClose(
                gateway = gtW.convertToSdkGateway(),
                batchNo = transDetail.batchID ?: "",
                onResponse = { result, err ->
                    MPDeviceLogManager.createTransactionResponseLoging(result, logRequest, error = err)
                    if (err == null && result != null) {
                        // Completion is delivered on the main thread, and transaction mode is
                        // cleared again there just before it.
                        CoroutineScope(Dispatchers.Main).launch {
                            MPPaxHelperManager.setInTransactionMode(false)
                            completion(result, null)
                        }
                        // This runs immediately on the callback thread, without waiting for the
                        // main-thread launch above.
                        MPPaxHelperManager.setInTransactionMode(false)
                        QMessage.hideLoader()
                    } else {
                        // The error dialog appears only when the SDK gives a non-empty display
                        // message. Otherwise a generic toast is shown.
                        if (!err?.displayMessage.isNullOrEmpty()) {
                            MPDialogManager.showSmallMessageDialog(
                                text = err?.displayMessage ?: ""
                            )
                        } else {
                            QMessage.showToast("Failed.")
                        }
                        MPPaxHelperManager.setInTransactionMode(false)
                        QMessage.hideLoader()
                    }
                }
            )
        }
    }

    /**
     * Starts batch summary request using Valor SDK
     *
     * @param gtW Payment gateway configuration
     * @param completion Callback with response map and error
     */
    fun startBatchSummaryRequest(
        gtW: CBPaymentGateway,
        completion: (Map<String, Any?>, MPError?) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val sdk = ValorSdkFactory.create(
                true,
                SdkConfig(
                    baseUrl = gtW.gateWayURL,
                    baseUrlUserSync = gtW.gateWayURL,
                    connectTimeoutSec = 60,
                    requestTimeoutSec = (gtW.requestTimeOut ?: 300).toLong(),
                    writeTimeoutSec = (gtW.requestTimeOut ?: 300).toLong()
                ),
                true
            )

            // Only the gateway is logged, since openBatch takes no batch number.
            val logRequest = hashMapOf<String, Any?>("gateway" to gtW.convertToSdkGateway())

            sdk.openBatch(
                gtW.convertToSdkGateway(),
                onResponse = { result, err ->
                    MPDeviceLogManager.createTransactionResponseLoging(result, logRequest, error = err)
                    if (err == null && result != null) {
                        // As in batch close, completion is posted to the main thread after
                        // transaction mode is cleared.
                        CoroutineScope(Dispatchers.Main).launch {
                            MPPaxHelperManager.setInTransactionMode(false)
                            completion(result, null)
                        }
                        MPPaxHelperManager.setInTransactionMode(false)
                        QMessage.hideLoader()
                    } else {
                        if (!err?.displayMessage.isNullOrEmpty()) {
                            MPDialogManager.showSmallMessageDialog(
                                text = err?.displayMessage ?: ""
                            )
                        } else {
                            QMessage.showToast("Failed.")
                        }
                        MPPaxHelperManager.setInTransactionMode(false)
                        QMessage.hideLoader()
                    }
                }
            )
        }
    }
}
