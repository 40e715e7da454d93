/*
 * Adapts one purchase to the Renbeza client's callback interface. The parameters, built from
 * amount, currency and tipping, describe the purchase, and the client later calls onSuccess or
 * onFailure. On success the loader is hidden and the secondary display is reattached. The request
 * and result are then written to the device log, and the transaction state decides whether the
 * success path or an error runs. On failure the outcome is saved with the transaction request and
 * logged, then reported to completion.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest

import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.OutputUtil
import io.renbeza.client.Request
import io.renbeza.client.domain.DomainUtil
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.PurchaseParameters
import io.renbeza.client.transaction.Tipping

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Renbeza purchase callback that sends its outcome to completion and logs the transaction
 * response.
 */
class SaleTransactionPayment(
    amount: Long, currency: String,
    tipping: Tipping,
    private val completion: (result: Any?, error: MPError?) -> Unit,
    private val transRequest: CBTransactionRequest
) : PaymentTransaction {

    /**
     * Built once, at construction; DomainUtil.amountOf pairs the raw amount with its currency
     * code.
     */
    override val parameters: PurchaseParameters = PurchaseParameters.Builder()
        .amount(DomainUtil.amountOf(amount, currency))
        .tipping(tipping)
        .build()

    override fun onSuccess(r: Request, result: Transaction) {
        QMessage.hideLoader()
        MainScope().launch { MPExecutionManager.reattachSecondaryDisplay() }
        // Logging is skipped when the request serializes to null or its JSON cannot be turned into
        // a map; otherwise the map is copied into a HashMap.
        OutputUtil.toJson(r)?.let { jsonString ->
            MPUtility.convertJsonStringToHashMap(jsonString)?.let { map ->
                MPDeviceLogManager.createTransactionResponseLoging(OutputUtil.toJson(result), HashMap(map))
            }
        }

        // A COMPLETED state is processed as a success; any other state reaches completion as an error.
        if (result.state == TransactionStates.COMPLETED) {
            MPRenbezaHelper.processRenbeZaSuccessTransaction(r, result, completion, transRequest)
        } else {
            // The message is the string form of the non-COMPLETED state.
            val mpErrorObj = MPError(result.state.toString())
            // MainScope runs on the main dispatcher, so completion is invoked there rather than on
            // the client's callback thread.
            MainScope().launch { completion(null, mpErrorObj) }
        }
    }

    override fun onFailure(m: Manager<*>, r: Request?, failure: Failure) {
        val mpErrorObj = MPError(failure.message)
        // The failure is persisted before completion is scheduled.
        MPRenbezaHelper.saveFailureResponse(transRequest, failure, r, mpErrorObj)
        showLogs("Renbeza", failure.message)
        MainScope().launch { completion(null, mpErrorObj) }
    }
}
