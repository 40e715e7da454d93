package com.torsabex.quanticpos.couchbase

import com.couchbase.lite.Expression
import com.torsabex.quanticpos.couchbase.CBQuery.asc
import com.torsabex.quanticpos.couchbase.CBQuery.desc
import com.torsabex.quanticpos.couchbase.CBQuery.first
import com.torsabex.quanticpos.couchbase.CBQuery.maps
import com.torsabex.quanticpos.couchbase.CBQuery.nn
import com.torsabex.quanticpos.couchbase.CBQuery.where
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPOrderPayment
import com.torsabex.quanticpos.model.cbmodels.*

/**
 * Reservations, event types, price lists, gift transactions and cash drawers by printer.
 */
object CouchbaseDBHelper3 {

    fun updateCardDetailWithPartialData(cardDetailID: String, keys: Map<String, *>) {
        CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_CardDetail, "cardDetailID" to cardDetailID), keys)
    }

    fun getPriceListDocumentForPriceList(priceListIDs: List<String>, locationID: String): ArrayList<CBPriceList> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_PriceList, "priceListID" to priceListIDs)).map { CBPriceList().getObjectFromDictonary(it) })

    fun getPriceListForLocation(locationID: String): ArrayList<CBPriceList> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_PriceList, "locationID" to locationID), asc("name")).map { CBPriceList().getObjectFromDictonary(it) })

    /** Writes a reservation given as its document map. */
    fun createNewReservation(reservation: Map<String, Any?>) {
        val id = reservation["reservationID"] as? String ?: java.util.UUID.randomUUID().toString()
        CBQuery.upsert(CBModelObjects.CB_DocType_Reservation, "reservationID", id, reservation + ("reservationID" to id) + ("docType" to CBModelObjects.CB_DocType_Reservation))
    }

    fun createNewReservation(reservation: CBReservation) = createNewReservation(CBReservation().getHashMapFromObject(reservation))

    /** The location's reservations from the time on. */
    fun getAllReservedReservations(fromTime: Double, locationID: String): ArrayList<CBReservation> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Reservation, "locationID" to locationID)
            .and(Expression.property("reservDate").greaterThanOrEqualTo(Expression.doubleValue(fromTime))), asc("reservDate"))
            .map { CBReservation().getObjectFromDictionary(it) })

    fun getAllEventTypeFromLocation(locationID: String): ArrayList<CBEventType> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Event_Type, "locationID" to locationID)).map { CBEventType().getObjectFromDictonary(it) })

    fun getAllEventType(): ArrayList<CBEventType> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Event_Type)).map { CBEventType().getObjectFromDictonary(it) })

    /** The orders, holding only keys when keys is not empty. */
    fun getOrdersByOrderIDList(orderIDs: List<String?>, locationID: String, keys: ArrayList<String>): ArrayList<CBOrder> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Order, "orderID" to orderIDs.filterNotNull(), "locationID" to locationID))
            .map { o -> CBOrder().getObjectFromDictonary(if (keys.isEmpty()) o else o.filterKeys { it in keys }) })

    private fun drawerPrinters(locationID: String): List<CBPeripheral> = CouchbaseDBHelper.getPrintersByLocationID(locationID)

    /** The printers whose first or second drawer is one of these. */
    fun getPrintersByCashDrawerID(cashDrawerList: List<String?>, location: String): ArrayList<CBPeripheral> =
        ArrayList(drawerPrinters(location).filter { it.cashDrawerID in cashDrawerList.filterNotNull() || it.secondCashDrawerID in cashDrawerList.filterNotNull() })

    fun getPrinterByCashDrawerID(cashDrawerID: String, locationID: String): CBPeripheral? =
        drawerPrinters(locationID).firstOrNull { it.cashDrawerID == cashDrawerID || it.secondCashDrawerID == cashDrawerID }

    fun getLastTransactionDetailForTransID(locationID: String, merchantID: String): CBTransactionDetail? =
        first(where(CBModelObjects.CB_DocType_Transaction_Detail, "locationID" to locationID, "merchantID" to merchantID), desc("dateCreated"))
            ?.let { CBTransactionDetail().getObjectFromDictonary(it) }

    /** Cash and credit orders not in a closed batch yet, with their payments. */
    fun getAllOrderNPaymentDocNotBatchedCashCredit(): ArrayList<MPOrderPayment> = CouchbaseDBHelper.getAllOrderNPaymentDocNotBatched(1)

    fun getGiftTransactionDetailForGiftCardID(giftCardID: String, orderID: String?, locationID: String?, phone: String?, email: String?, cartID: String?): CBGiftTransactionDetail? =
        maps(where(CBModelObjects.CB_DocType_Gift_Transaction_Detail, "giftCardID" to giftCardID), desc("dateCreated"))
            .map { CBGiftTransactionDetail().getObjectFromDictonary(it) }
            .firstOrNull { orderID == null || it.orderID == orderID }

    /** The customer's payments with a gift card transaction. */
    fun getAllMetisGiftPayment(locationID: String, customerID: String): ArrayList<CBPayment> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Payment, "locationID" to locationID), desc("dateCreated")).map { CBPayment().getObjectFromDictonary(it) }
            .filter { p -> p.transactionList?.any { it.customerID == customerID && it.paymentType.contains("gift", ignoreCase = true) } == true })

    fun getTransactionDetailForTransIDList(transactionIDs: ArrayList<String>, locationID: String): ArrayList<CBTransactionDetail> =
        CouchbaseDBHelper.getTransactionDetailListByID(transactionIDs, locationID)
}
