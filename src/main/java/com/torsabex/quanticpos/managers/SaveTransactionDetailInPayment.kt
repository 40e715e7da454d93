/*
 * Copies card and response details from transaction detail records into the matching entries of
 * payment documents, then flags those detail records as converted. It loads detail records for the
 * current location, fetches the payments for their order IDs, and fills each payment transaction
 * entry that lacks a token from the detail with the same transactionID. The filled fields go into
 * a nested map sent as one bulk partial update of payments, after a bulk partial update of the
 * details.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2

suspend fun saveTransactionDetailInPayment() {
    val transactionList = CouchbaseDBHelper2.getTransactionDetailForHardDelete(MPLocationManager.locationID, 20)
    val orderList = transactionList.map { it.orderID }
    val paymentData = CouchbaseDBHelper2.getPaymentDocumentForAllOrderID(MPLocationManager.locationID, ArrayList(orderList))
    // Keyed by paymentID, then transactionID, then field name, so only the listed fields are
    // written to each payment.
    val allUpdatePaymentData = HashMap<String, HashMap<String, HashMap<String, Any?>>>()
    paymentData.forEach {
        if (!it.transactionList.isNullOrEmpty()) {
            it.transactionList?.forEach { trans_list ->
                if (trans_list.transactionID.isNotEmpty() && (trans_list.token.isNullOrEmpty())) {
                    // Takes the first detail with the same transactionID; when none matches, the
                    // entry stays unchanged and adds no update.
                    val tranData = transactionList.find { transSub -> transSub.transactionID == trans_list.transactionID }
                    if (tranData != null) {
                        // Reuses the payment's existing inner map so that several transactions of
                        // one payment collect under a single paymentID key.
                        val trans_array = allUpdatePaymentData[it.paymentID] ?: HashMap()
                        val some_payment_trans = HashMap<String, Any?>()
                        trans_list.aid = tranData.aid
                        trans_list.token = tranData.token
                        // expDate falls back to cardExpDate when null, and a null referenceNumber
                        // becomes an empty string below.
                        trans_list.expDate = tranData.expDate ?: tranData.cardExpDate
                        trans_list.cardHolderName = tranData.cardHolderName
                        trans_list.cardNumber = tranData.maskedCardNumber
                        trans_list.responseCode = tranData.responseCode
                        trans_list.responseTransType = tranData.responseTransType
                        trans_list.authCode = tranData.authCode
                        trans_list.invoiceNumber = tranData.invoiceNumber
                        trans_list.referenceNumber = tranData.referenceNumber ?: ""
                        trans_list.entryMethod = tranData.entryMethod
                        trans_list.signatureData = tranData.signatureData
                        trans_list.transactionNumber = tranData.transactionNumber

                        some_payment_trans["aid"] = tranData.aid
                        some_payment_trans["token"] = tranData.token
                        // These values are read back from the entry, so the map carries the same
                        // fallbacks as the in-memory entry.
                        some_payment_trans["expDate"] = trans_list.expDate
                        some_payment_trans["cardHolderName"] = trans_list.cardHolderName
                        some_payment_trans["cardNumber"] = trans_list.cardNumber
                        some_payment_trans["responseCode"] = trans_list.responseCode
                        some_payment_trans["responseTransType"] = trans_list.responseTransType
                        some_payment_trans["authCode"] = trans_list.authCode
                        some_payment_trans["invoiceNumber"] = trans_list.invoiceNumber
                        some_payment_trans["referenceNumber"] = trans_list.referenceNumber
                        some_payment_trans["entryMethod"] = trans_list.entryMethod
                        some_payment_trans["signatureData"] = trans_list.signatureData
                        some_payment_trans["transactionNumber"] = trans_list.transactionNumber
                        trans_array[trans_list.transactionID] = some_payment_trans
                        allUpdatePaymentData[it.paymentID] = trans_array

                    }
                }
            }
        }
    }
    val transToUpdate = HashMap<String, HashMap<String, Any>>()
    // Every loaded detail gets isConverted = 1, including those that matched no payment entry.
    transactionList.forEach {
        transToUpdate[it.transactionID] = hashMapOf("isConverted" to 1)
    }

    CouchbaseDBHelper2.updateTransactionDetailDocumentInBulkWithPartialData(transToUpdate)
    // The payment update runs only when at least one entry was filled.
    if (allUpdatePaymentData.isNotEmpty()) {
        CouchbaseDBHelper2.updatePaymentTransactionListWithPartialDataInBulk(allUpdatePaymentData)
    }
}
