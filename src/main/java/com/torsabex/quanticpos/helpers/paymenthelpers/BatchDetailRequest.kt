package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun batchDetailRequest(
    requestUSB: MPServiceRequest,
    reqLogObject: HashMap<String, Any>,
    completion: (Any?, MPError?) -> Unit,
) {

    // A missing or non-zero ecrConnectResponseCode ends here. Completion is called without a result
    // and the loader is hidden.
    MPAMPSerialHelper.sendAMPSerialPortCommonRequest(requestUSB) { connectResult, _ ->
        // Only ask for the result once the ECR connection was accepted
        if (connectResult?.get("ecrConnectResponseCode")?.fromAnyToInt() == 0) {
            MPAMPSerialHelper.getTransactionResult2(requestUSB) { resul, error ->
                CoroutineScope(Dispatchers.Main).launch {
                    if (error == null && resul != null) {
                        MPAMPAgentHelper.parseCommonResponse(resul, { common, parseError ->
                            if (parseError == null) {
                                MPDeviceLogManager.createTransactionResponseLoging(common, reqLogObject, error = null)
                            } else {
                                MPDeviceLogManager.createTransactionResponseLoging(common, reqLogObject, error = parseError)
                            }
                            // Completion is reached through parsing. On a failed result the
                            // user sees a message and completion is called with the error.
                            completion.invoke(common, parseError)
                        }, null, true)
                    } else {
                        if (!error?.displayMessage.isNullOrEmpty()) {
                            MPDialogManager.showSmallMessageDialog(message = error?.displayMessage ?: "")
                        } else {
                            QMessage.showToast("Failed.")
                        }
                        completion.invoke(null, error)
                    }
                    // The loader is hidden on both paths, right after parseCommonResponse returns.
                    QMessage.hideLoader()
                }

            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                QMessage.hideLoader()
                completion.invoke(null, null)
            }
        }
    }
}
