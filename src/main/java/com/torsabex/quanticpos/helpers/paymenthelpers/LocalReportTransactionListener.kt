/*
 * Handles SDK events for a local report the same way as the common listener, but never disables
 * MPDejavooHelper's transaction model. It also tags successful results with isFromLocalReport set
 * to true.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.bellera.app.invokeiposgo.interfaces.TransactionListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPError
import org.json.JSONObject

internal class LocalReportTransactionListener(private val callback: (Any?, MPError?) -> Unit) : TransactionListener {
    override fun onApplicationLaunched(result: JSONObject?) {
    }

    override fun onApplicationLaunchFailed(errorResult: JSONObject) {

        // The parsed pair holds the message first and the error code second, and a missing part
        // becomes an empty string.
        val parsedMessage = MPDejavooHelper.getParsedSDKMessage(errorResult)
        callback(errorResult,
            MPError(parsedMessage.first ?: "").apply {
                errorCode = parsedMessage.second ?: ""
            })


    }

    override fun onTransactionSuccess(transactionResult: JSONObject?) {
        transactionResult?.let {

            val responseHash = MPUtility.convertToHashMap(it)

            // If the conversion yields null, nothing is tagged and the callback still receives
            // null with no error.
            responseHash?.set("isFromLocalReport",true)

            callback(responseHash, null)
        }

    }

    override fun onTransactionFailed(errorResult: JSONObject) {

        val parsedMessage = MPDejavooHelper.getParsedSDKMessage(errorResult)

        callback(errorResult,
            MPError(parsedMessage.first ?: "").apply {
                errorCode = parsedMessage.second ?: ""
            })


    }
}
