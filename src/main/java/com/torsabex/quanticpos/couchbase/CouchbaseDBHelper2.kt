package com.torsabex.quanticpos.couchbase

import com.couchbase.lite.Expression
import com.torsabex.quanticpos.couchbase.CBQuery.desc
import com.torsabex.quanticpos.couchbase.CBQuery.first
import com.torsabex.quanticpos.couchbase.CBQuery.maps
import com.torsabex.quanticpos.couchbase.CBQuery.nn
import com.torsabex.quanticpos.couchbase.CBQuery.where
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.*

/**
 * Payments, transaction details and requests after a sale, batch close records, and a few lookups
 * of the pay screen.
 */
object CouchbaseDBHelper2 {

    /** Stores the request as the successful sale left it. */
    fun updateTransactionRequestAfterSuccess(request: CBTransactionRequest) {
        CouchbaseDBHelper.saveTransactionRequestDocument(request)
    }

    private fun lastDetail(w: Expression): CBTransactionDetail? =
        first(w.and(Expression.property("batchID").isValued()), desc("dateCreated"))?.let { CBTransactionDetail().getObjectFromDictonary(it) }

    fun getLastTransactionDetailForBatchIDWithGatewayId(locationID: String, gatewayID: String): CBTransactionDetail? =
        lastDetail(where(CBModelObjects.CB_DocType_Transaction_Detail, "locationID" to locationID, "gatewayID" to gatewayID))

    /** The last detail with a batch of the named gateway. */
    fun getLastTransactionDetailForBatchID(locationID: String, gatewayName: String): CBTransactionDetail? =
        lastDetail(where(CBModelObjects.CB_DocType_Transaction_Detail, "locationID" to locationID, "apiType" to gatewayName))
            ?: lastDetail(where(CBModelObjects.CB_DocType_Transaction_Detail, "locationID" to locationID))

    fun getLastMagensaTransactionDetailForFenterioRecordNumber(locationID: String, gatewayID: String): CBTransactionDetail? =
        first(where(CBModelObjects.CB_DocType_Transaction_Detail, "locationID" to locationID, "gatewayID" to gatewayID, "magensa" to 1), desc("dateCreated"))
            ?.let { CBTransactionDetail().getObjectFromDictonary(it) }

    fun updatePartialFieldInBatchClose(batchCloseID: String, keys: Map<String, *>) {
        CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_Batch_Close, "batchCloseID" to batchCloseID), keys)
    }

    /** The latest automatic batch close. */
    fun getFailedAutoBatchClosed(): CBBatchClose? =
        first(where(CBModelObjects.CB_DocType_Batch_Close, "locationID" to com.torsabex.quanticpos.managers.MPLocationManager.locationID), desc("dateCreated"))
            ?.let { CBBatchClose().getObjectFromDictionary(nn(it)) }

    /** The location's payments with a transaction in the batch. */
    fun getAllCreditPaymentForBatchID(locationId: String, batchID: String): ArrayList<CBPayment> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Payment, "locationID" to locationId)).map { CBPayment().getObjectFromDictonary(it) }
            .filter { p -> p.transactionList?.any { it.batchID == batchID } == true })

    fun getPaymentDocumentByPaymmentID(paymentID: String, locationID: String): CBPayment? =
        first(where(CBModelObjects.CB_DocType_Payment, "paymentID" to paymentID, "locationID" to locationID))?.let { CBPayment().getObjectFromDictonary(it) }

    fun getPaymentDocumentForAllOrderID(locationID: String, orderIDs: ArrayList<String?>): ArrayList<CBPayment> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Payment, "locationID" to locationID, "orderID" to orderIDs.filterNotNull())).map { CBPayment().getObjectFromDictonary(it) })

    /** Sets keys on one transaction of the payment's transactionList. */
    fun updatePartialPaymentTransctionDocumentDocument(paymentID: String, transactionID: String, keys: Map<String, *>) {
        updatePaymentTransactionListWithPartialDataInBulk(mapOf(paymentID to mapOf(transactionID to keys)))
    }

    /** paymentID to (transactionID to keys): sets the keys on those transactions of each payment. */
    fun updatePaymentTransactionListWithPartialDataInBulk(updates: Map<String, *>) {
        CBQuery.inBatch {
            CBQuery.keyed(updates).forEach { (paymentID, transactions) ->
                for ((id, props) in CBQuery.rows(where(CBModelObjects.CB_DocType_Payment, "paymentID" to paymentID))) {
                    @Suppress("UNCHECKED_CAST")
                    val list = props["transactionList"] as? ArrayList<HashMap<String, Any?>> ?: continue
                    list.forEach { t -> CBQuery.keyed(transactions)[t["transactionID"] as? String]?.let { t.putAll(it) } }
                    CBQuery.merge(id, mapOf("transactionList" to list))
                }
            }
        }
    }

    /** transactionID to keys. */
    fun updateTransactionDetailDocumentInBulkWithPartialData(updates: Map<String, *>) {
        CBQuery.inBatch {
            CBQuery.keyed(updates).forEach { (id, keys) -> CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_Transaction_Detail, "transactionID" to id), keys) }
        }
    }

    /** Details not yet copied into their payments, up to limit. */
    fun getTransactionDetailForHardDelete(locationID: String, limit: Int): ArrayList<CBTransactionDetail> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Transaction_Detail, "locationID" to locationID)
            .and(Expression.property("isConverted").isNullOrMissing()), limit = limit).map { CBTransactionDetail().getObjectFromDictonary(it) })

    fun getTransactionDetailToDelete(locationID: String, before: Long, limit: Int): ArrayList<String> =
        CBQuery.idsBefore(CBModelObjects.CB_DocType_Transaction_Detail, locationID, before, limit)

    fun getExtraChargeForLocationID(locationID: String): ArrayList<CBExtraCharge> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_ExtraCharge, "locationID" to locationID)).map { CBExtraCharge().getObjectFromDictonary(it) })

    fun createAuditLogDocument(auditLog: CBAuditLog) = CouchbaseDBHelper.createAuditLogDocument(auditLog)

    fun getUserDefinedPayment(userPaymentID: String, locationID: String): CBUserDefinedPayment? =
        CouchbaseDBHelper.getUserDefinedPaymentMethod(locationID).firstOrNull { it.userPaymentID == userPaymentID }

    fun getUserDefinedPaymentMethod(locationID: String): ArrayList<CBUserDefinedPayment> = CouchbaseDBHelper.getUserDefinedPaymentMethod(locationID)

    fun getServiceArea(locationID: String, type: MPServiceAreaType): ArrayList<CBServiceArea> = CouchbaseDBHelper.getAllServiceArea(locationID, type)

    /** Stored card transactions matching the search: card's last digits, holder, reference, auth code, customer. */
    fun getCardListForResaleWithFilter(model: com.torsabex.quanticpos.dialogs.resale.MPResaleCardSearchView.MPResaleCardSearchViewDM, locationID: String): ArrayList<CBTransactionDetail> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Transaction_Detail, "locationID" to locationID).and(Expression.property("token").isValued()), desc("dateCreated"))
            .map { CBTransactionDetail().getObjectFromDictonary(it) }
            .filter { d ->
                (model.cardNumber.isEmpty() || d.maskedCardNumber?.endsWith(model.cardNumber.takeLast(4)) == true) &&
                    (model.custName.isEmpty() || d.cardHolderName?.contains(model.custName, ignoreCase = true) == true) &&
                    (model.refNumber.isEmpty() || d.referenceNumber == model.refNumber || d.transactionRef == model.refNumber) &&
                    (model.authCode.isEmpty() || d.authCode == model.authCode)
            })

    /** Customers whose fields hold the filter's values (key to text). */
    fun getFilteredCustomerData(locationID: String, filter: HashMap<String, String>): ArrayList<CBCustomer> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Customer)).filter { c ->
            filter.all { (k, v) -> v.isEmpty() || (c[k]?.toString() ?: "").contains(v, ignoreCase = true) }
        }.map { CBCustomer().getObjectFromDictonary(it) })
}
