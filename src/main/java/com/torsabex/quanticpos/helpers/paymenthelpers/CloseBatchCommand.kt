package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest

import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Closes the batch through the serial helper. Completion is called and the loader hidden on every
 * outcome; the result is fetched only after a response whose ecrConnectResponseCode is 0.
 */
internal fun doCodeToCloseBatch(requestUSB: MPServiceRequest, reqLogObject: HashMap<String, Any>, completion: (Any?, MPError?) -> Unit) {
    MPAMPSerialHelper.sendAMPSerialPortCommonRequest(requestUSB) { response, error ->
        if (response != null) {
            // The transaction result is only fetched when the terminal reported a successful connection
            val ecrConnectResponseCode = (response["ecrConnectResponseCode"]?.fromAnyToInt()) == 0
            // A missing code yields null, which is not equal to 0, so no result is fetched.
            if (ecrConnectResponseCode) {
                MPAMPSerialHelper.getTransactionResult2(requestUSB) { response, error ->
                    CoroutineScope(Dispatchers.Main).launch {
                        if (error == null && response != null) {
                            MPAMPAgentHelper.parseCommonResponse(response, { data, parseError ->
                                MPDeviceLogManager.createTransactionResponseLoging(data, reqLogObject, error = parseError)
                                completion(data, parseError)
                            }, null)
                        } else {
                            // "Failed." is used when there is no error or it carries no message.
                            val failure = MPError(error?.displayMessage ?: "Failed.")
                            MPDeviceLogManager.createTransactionResponseLoging(response, reqLogObject, error = failure)
                            completion(null, failure)
                        }
                        QMessage.hideLoader()
                    }
                }
                return@sendAMPSerialPortCommonRequest
            }
        }
        // No response, or a refused connection, fails the close.
        CoroutineScope(Dispatchers.Main).launch {
            val failure = MPError(error?.displayMessage ?: "Failed.")
            MPDeviceLogManager.createTransactionResponseLoging(response, reqLogObject, error = failure)
            completion(null, failure)
            QMessage.hideLoader()
        }
    }
}
