/*
 * Opens a batch summary through a Valor SDK configured from a payment gateway's URL and timeouts.
 * On success the result map goes back to the caller. The SDK callback handles failures itself,
 * with a dialog or a toast, and never calls completion for them. Only a non-null result with no
 * error reaches completion, on the main dispatcher. The loader is hidden on every path.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.mirefen.valorsdk.api.ValorSdk
import com.torsabex.mirefen.valorsdk.api.ValorSdkFactory
import com.torsabex.mirefen.valorsdk.model.SdkConfig
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.utils.mapper.convertToSdkGateway

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun startBatchSummaryCall(
    gtW: CBPaymentGateway,
    completion: (result: Map<String, Any?>?, error: MPError?) -> Unit
) {

    // The gateway URL fills both URL arguments. A null requestTimeOut falls back to 300 (5 * 60)
    // in both timeout slots, while the other numeric argument is fixed at 60.
    val sdkConfig = SdkConfig(
        gtW.gateWayURL,
        gtW.gateWayURL,
        60, gtW.requestTimeOut?.toLong() ?: 5 * 60L,
        gtW.requestTimeOut?.toLong() ?: 5 * 60L
    )
    val sdk: ValorSdk = ValorSdkFactory.create(true, sdkConfig, true)

    val request = (gtW.convertToSdkGateway())
    val requestPurchaseCallback: ((HashMap<String, Any?>?, com.torsabex.mirefen.valorsdk.model.MPError?) -> Unit) =
        { paymentResult, error ->
            run {
                // Either an error or a null result counts as failure, even if the other value is
                // present.
                if (error != null || paymentResult == null) {
                    // A dialog is shown only when the error carries a non-empty display message; a
                    // null error or blank message gives the generic toast.
                    if (!error?.displayMessage.isNullOrEmpty()) {
                        MPDialogManager.showSmallMessageDialog(
                            message = error?.displayMessage ?: ""
                        )
                        QMessage.hideLoader()
                    } else {
                        QMessage.showToast("Failed.")
                        QMessage.hideLoader()
                    }
                } else {
                    // Completion is posted to the main dispatcher, so it may run after the
                    // hideLoader call below.
                    CoroutineScope(Dispatchers.Main).launch {
                        completion(paymentResult, null)
                    }
                    QMessage.hideLoader()
                }
            }
        }
    // The two optional batch arguments keep the SDK's defaults.
    sdk.openBatch(request) { paymentResult, error -> requestPurchaseCallback(paymentResult, error) }
}
