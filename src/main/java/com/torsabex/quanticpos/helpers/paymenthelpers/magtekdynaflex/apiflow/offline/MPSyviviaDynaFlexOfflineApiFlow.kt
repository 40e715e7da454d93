package com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.offline

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.helpers.MPGlobals
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.MPDynaFlexResponseParser
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil

/**
 * Sends a DynaFlex sale taken offline once the network is back. The TSYS flow kept its Magensa
 * request as the transaction's responseText (the serialized MPServiceRequest); the answer fills the
 * transaction detail as an online one does, and the stored transaction gets isExecuted 2 when
 * approved or 0 when declined, so it is not sent again. A request that can't be sent now keeps
 * isExecuted as it was, and the next offline run tries it again.
 */
class MPSyviviaDynaFlexOfflineApiFlow(
    val responseText: String?,
    val tranID: String,
    val responseTransType: String?,
    val orderId: String
) {
    suspend fun execute() {
        val request = try {
            MPGlobals.mpJsonParser.fromJson(responseText, MPServiceRequest::class.java)
        } catch (e: Exception) {
            null
        } ?: return
        val params = request.aryParams ?: return

        val requestLog = MPDeviceLogManager.createTransactionRequestLoging(tranID, responseText)
        MPApiHelper.setApiService(RetrofitUtil.createUnformattedApiService(request.serviceURl))
        when (val result = MPApiHelper.magensaRequest(params, request.pathUrl)) {
            is UseCaseResult.Success -> {
                val response = MPUtility.stringToArrayHashMap(result.data)?.firstOrNull()
                MPDeviceLogManager.createTransactionResponseLoging(response, requestLog)
                val output = response?.get("TransactionOutput") as? Map<*, *>
                recordResult(response, output?.get("IsTransactionApproved") == true)
            }
            is UseCaseResult.Error -> MPDeviceLogManager.createTransactionResponseLoging(
                null, requestLog, error = MPError(result.exception.message ?: "")
            )
            else -> {}
        }
    }

    private fun recordResult(response: HashMap<String, Any>?, approved: Boolean) {
        val locationID = MPLocationManager.locationID
        CouchbaseDBHelper.getTransactionDetailForTransID(tranID, locationID)?.let { detail ->
            val transObject = MPTransactionObject().apply {
                currentAction = MPTransactionAction.PAYMENT
                transactionType = MPTransactionType.PAY
            }
            val parsed = MPDynaFlexResponseParser().parse(detail, transObject, response?.let { HashMap<String, Any?>(it) }).first
            if (parsed.responseTransType.isNullOrEmpty()) parsed.responseTransType = responseTransType
            CouchbaseDBHelper.updateTransactionDetailDocument(parsed)
        }
        val payment = CouchbaseDBHelper2.getPaymentDocumentForAllOrderID(locationID, arrayListOf(orderId))
            .firstOrNull { payment -> payment.transactionList?.any { it.transactionID == tranID } == true } ?: return
        CouchbaseDBHelper2.updatePartialPaymentTransctionDocumentDocument(
            payment.paymentID, tranID, mapOf("isExecuted" to if (approved) 2 else 0)
        )
    }
}
