/*
 * Adapts the payment SDK's TransactionListener events into one (result, error) callback. Failures
 * become an MPError built from the message and code that MPDejavooHelper.getParsedSDKMessage
 * extracts, and successes become a hash map with a null error. After every outcome except a
 * successful launch, the helper's transaction model is disabled.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.bellera.app.invokeiposgo.interfaces.TransactionListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPError
import org.json.JSONObject

internal class CommonSDKTransactionListener(private val callback: (Any?, MPError?) -> Unit) : TransactionListener {
    /**
     * A successful launch is not forwarded, so only the later transaction outcome reaches the
     * callback.
     */
    override fun onApplicationLaunched(result: JSONObject?) {
    }

    override fun onApplicationLaunchFailed(errorResult: JSONObject) {

        val parsedMessage = MPDejavooHelper.getParsedSDKMessage(errorResult)
        callback(errorResult,
            MPError(parsedMessage.first ?: "").apply {
                errorCode = parsedMessage.second ?: ""
            })

        MPDejavooHelper.disableTransactionModel()
    }

    override fun onTransactionSuccess(transactionResult: JSONObject?) {
        // A null result skips the callback, but the model is still disabled below.
        transactionResult?.let {

            val responseHash = MPUtility.convertToHashMap(it)

            callback(responseHash, null)
        }

        MPDejavooHelper.disableTransactionModel()
    }

    override fun onTransactionFailed(errorResult: JSONObject) {

        val parsedMessage = MPDejavooHelper.getParsedSDKMessage(errorResult)

        callback(errorResult,
            MPError(parsedMessage.first ?: "").apply {
                errorCode = parsedMessage.second ?: ""
            })

        MPDejavooHelper.disableTransactionModel()

    }
}
