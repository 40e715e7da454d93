/*
 * Bridges the payment SDK's sale events to one (result, error) callback. Success passes the result
 * as a map with no error. Both failure events pass the raw error JSON plus an MPError built from
 * the parsed message and code, using empty strings when either is null. Every event except a
 * successful launch calls disableTransactionModel after the callback.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.bellera.app.invokeiposgo.interfaces.TransactionListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPError
import org.json.JSONObject

class SaleTransactionListener(
    private val callback: (Any?, MPError?) -> Unit
) : TransactionListener {

    override fun onTransactionSuccess(transactionResult: JSONObject?) {
        // A null result skips the callback entirely, but the transaction model is still disabled.
        transactionResult?.let {
            callback(MPUtility.convertToHashMap(it), null)
        }
        MPDejavooHelper.disableTransactionModel()
    }

    override fun onTransactionFailed(errorResult: JSONObject) {
        val (errorMsg, errorCode) = MPDejavooHelper.getParsedSDKMessage(errorResult)
        val error = MPError(errorMsg ?: "")
        error.errorCode = errorCode ?: ""
        callback(errorResult, error)
        MPDejavooHelper.disableTransactionModel()
    }

    override fun onApplicationLaunchFailed(errorResult: JSONObject) {
        val (errorMsg, errorCode) = MPDejavooHelper.getParsedSDKMessage(errorResult)
        val error = MPError(errorMsg ?: "")
        error.errorCode = errorCode ?: ""
        callback(errorResult, error)
        MPDejavooHelper.disableTransactionModel()
    }

    override fun onApplicationLaunched(result: JSONObject?) {}
}
