/*
 * Runs a capture over the AMP serial port in two stages: a common request whose reply reports the
 * terminal connect code, then a result fetch whose data is parsed by the AMP agent helper. The
 * fetch callback moves to Dispatchers.Main for logging, messages and hiding the loader. Completion
 * is reached from the parse step, or from the fallback block at the end when the first stage
 * yields no data or no connect code of 0.
 */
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

/**
 * Sends the capture request over the AMP serial port. Only a connected terminal leads to fetching
 * and parsing the result; otherwise completion is called with the error.
 */
internal fun sendCaptureTransactionRequest(request: MPServiceRequest, reqLogObject: HashMap<String, Any>, completion: (Any?, MPError?) -> Unit) {

    MPAMPSerialHelper.sendAMPSerialPortCommonRequest(request) { data, error ->
        if (data != null) {
            // A response code of 0 means the terminal connection succeeded
            val isConnStatus = data["ecrConnectResponseCode"]?.fromAnyToInt()?.let { ecrConnectResponseCode ->
                ecrConnectResponseCode == 0
            } ?: false
            // A missing or non-numeric code counts as not connected, so the error goes to completion.
            if (isConnStatus == true) {
                // The same request object is reused for the result fetch.
                MPAMPSerialHelper.getTransactionResult2(request) { data, error ->
                    CoroutineScope(Dispatchers.Main).launch {
                        if (error == null && data != null) {
                            // Null is passed where the pre-auth path passes the transaction
                            // document, so no stored request is involved here.
                            MPAMPAgentHelper.parseCommonResponse(data, { resp, err ->

                                if (err == null) {
                                    MPDeviceLogManager.createTransactionResponseLoging(resp, reqLogObject, error = null)
                                }
                                else {
                                    MPDeviceLogManager.createTransactionResponseLoging(resp, reqLogObject, error = err)
                                }
                                completion(resp, err)

                            }, null)
                        } else if (!error?.displayMessage.isNullOrEmpty()) {
                            // In both failure branches the error is logged and shown, but
                            // completion is not called.
                            MPDeviceLogManager.createTransactionResponseLoging(data, reqLogObject, error = error)
                            MPDialogManager.showSmallMessageDialog(message = error?.displayMessage ?: "")

                        } else {
                            MPDeviceLogManager.createTransactionResponseLoging(data, reqLogObject, error = MPError("Failed."))
                            QMessage.showToast("Failed.")
                        }
                        QMessage.hideLoader()
                    }
                }
                // Returning here keeps the connected path from also running the fallback block
                // below.
                return@sendAMPSerialPortCommonRequest
            }
        }
        CoroutineScope(Dispatchers.Main).launch {
            QMessage.hideLoader()
            // With no error from the serial call, completion still gets a generic Failed error.
            completion(null, error ?: MPError("Failed."))
        }
    }
}
