/*
 * Runs the last batch detail query over the serial port and delivers the parsed result through
 * completion. A first command is sent, and only a reply with a zero ecrConnectResponseCode leads
 * to reading the result with getTransactionResult2. That result is then parsed by
 * parseCommonResponse and logged against reqLogObject. Each failure branch calls completion and
 * hides the loader on the main dispatcher.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun doCodeToGetLastBatchDetailSerial(
    requestUSB: MPServiceRequest,
    reqLogObject: HashMap<String, Any?>,
    completion: (Any?, MPError?) -> Unit
) {
    // requestUSB serves both for the first command and for the later read.
    MPAMPSerialHelper.sendAMPSerialPortCommonRequest(
        request = requestUSB,
        callback = { sentCommandResult, error ->
            if (sentCommandResult != null) {
                // A null or nonzero connect code ends the flow here, with completion.
                val isSuccess =
                    sentCommandResult["ecrConnectResponseCode"] != null &&
                            sentCommandResult["ecrConnectResponseCode"].fromAnyToInt() == 0

                if (isSuccess) {
                    // Inside this callback, response and error belong to the read and shadow the
                    // send callback's error.
                    MPAMPSerialHelper.getTransactionResult2(requestUSB) { response, error ->
                        CoroutineScope(Dispatchers.Main).launch {
                            // Parsing needs both no error and a response; a null response with a
                            // null error falls to the failure branch, which then passes null as
                            // the error.
                            if (error == null && response != null) {
                                // Whether or not parsing reports an error, the result is logged
                                // against reqLogObject with that error and then passed to
                                // completion together with it.
                                MPAMPAgentHelper.parseCommonResponse(response, { result, error ->
                                    if (error == null) {
                                        MPDeviceLogManager.createTransactionResponseLoging(
                                            result,
                                            reqLogObject,
                                            null,
                                            null
                                        )
                                    } else {
                                        MPDeviceLogManager.createTransactionResponseLoging(
                                            result,
                                            reqLogObject,
                                            null,
                                            error
                                        )
                                    }
                                    completion.invoke(result, error)
                                }, null)
                            } else {
                                // A failed read is shown to the user (the error's display
                                // message in a dialog, or a generic toast when that message is
                                // null or empty) and passed to completion.
                                if (!error?.displayMessage.isNullOrEmpty()) {
                                    MPDialogManager.showSmallMessageDialog(
                                        null,
                                        null,
                                        error?.displayMessage.orEmpty()
                                    )
                                } else {
                                    QMessage.showToast("Failed.")
                                }
                                completion.invoke(null, error)
                            }
                            // The loader is hidden after either branch, at the end of the read's
                            // coroutine.
                            QMessage.hideLoader()
                        }
                    }
                } else {
                    // Here completion receives the send callback's error, because no new MPError
                    // is made for a nonzero or missing code.
                    CoroutineScope(Dispatchers.Main).launch {
                        QMessage.hideLoader()
                        completion.invoke(null, error)
                    }
                }
            } else {
                // With no reply to the first command, the send error goes straight to completion.
                CoroutineScope(Dispatchers.Main).launch {
                    QMessage.hideLoader()
                    completion.invoke(null, error)
                }
            }
        })
}
