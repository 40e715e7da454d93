package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object MPValorHelper {

    fun startBatchSummaryRequest(
        gateway: CBPaymentGateway,
        completion: (Map<String, Any>, MPError) -> Unit
    ) {
        // Set before the checks, so the else branch below must clear it again.
        MPPaxHelperManager.isInTransactionMode = true
        val creditDevice = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        val lastTransaction = creditDevice?.let {
            CouchbaseDBHelper2.getLastTransactionDetailForBatchIDWithGatewayId(MPLocationManager.getLocationID(), it.gatewayID)
        }
        val paymentRef = lastTransaction?.let {
           CouchbaseDBHelper.getPaymentDocumentByOrderID(it.orderID, it.locationID, it.checkID)
        }
        // Prefer the first batch ID found on the payment's transactions, else the transaction detail's own
        val orderId = if ((paymentRef != null && paymentRef.transactionList?.isNullOrEmpty() == false)) paymentRef.transactionList?.firstOrNull { !(it.batchID.isNullOrEmpty()) }?.batchID ?: "" else ""
        // A blank batch ID from the payment falls back to the transaction detail's own; empty if
        // neither has one.
        val batchID  = if (orderId.isBlank() == false) orderId else lastTransaction?.batchID ?: ""
        // The request runs only when a credit gateway, its last transaction and a non-empty batch
        // ID all exist; otherwise completion is never called.
        if (creditDevice != null && lastTransaction != null && batchID.isNullOrEmpty() == false) {
            CoroutineScope(Dispatchers.IO).launch {
                batchSummaryRequestBlock(creditDevice, completion)
            }
        }else{
            MPPaxHelperManager.isInTransactionMode = false
            QMessage.hideLoader()
        }
    }

    /**
     * With response {"a":1} and message "x", logs {"a":1}##customMessage = x; with neither, an
     * empty string is still appended.
     */
    internal fun createTransactionResponseLog(responseMap: HashMap<String, Any>?, transaction: CBTransactionRequest, customMessage: String?) {
        var responseString = ""
        responseMap?.toJsonString()?.let {
            responseString += it
        }
        customMessage?.let {
            responseString += "##customMessage = $it"
        }
        if (transaction.respList == null) transaction.respList = ArrayList()
        transaction.respList?.add(responseString)
    }
}
