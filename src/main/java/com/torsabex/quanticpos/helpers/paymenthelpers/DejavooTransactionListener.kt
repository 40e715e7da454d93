package com.torsabex.quanticpos.helpers.paymenthelpers

import com.bellera.app.invokeiposgo.interfaces.TransactionListener
import org.json.JSONObject

/**
 * Hands the payment app's transaction outcome to the helper's result block as (message, result,
 * error): a result JSON on success, the error_message of the error JSON on a failed launch or
 * transaction. The launch itself reports nothing.
 */
class DejavooTransactionListener(
    private val onTransactionResult: (transMsg: String?, localReportRequestObject: JSONObject?, error: String?) -> Unit
) : TransactionListener {

    override fun onApplicationLaunched(result: JSONObject) {}

    override fun onApplicationLaunchFailed(errorResult: JSONObject) {
        onTransactionResult(null, errorResult, errorResult.optString("error_message"))
    }

    override fun onTransactionSuccess(transactionResult: JSONObject) {
        onTransactionResult(null, transactionResult, null)
    }

    override fun onTransactionFailed(errorResult: JSONObject) {
        onTransactionResult(null, errorResult, errorResult.optString("error_message"))
    }
}
