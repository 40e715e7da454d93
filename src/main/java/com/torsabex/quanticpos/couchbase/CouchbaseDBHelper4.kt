package com.torsabex.quanticpos.couchbase

import com.couchbase.lite.Expression
import com.torsabex.quanticpos.couchbase.CBQuery.asc
import com.torsabex.quanticpos.couchbase.CBQuery.desc
import com.torsabex.quanticpos.couchbase.CBQuery.first
import com.torsabex.quanticpos.couchbase.CBQuery.maps
import com.torsabex.quanticpos.couchbase.CBQuery.where
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.*

/**
 * Order summaries, reservations and wait list, customers by phone, and QR PIN login.
 */
object CouchbaseDBHelper4 {

    fun updateTransactionRequestDocumentWithPartialData(docId: String?, keys: Map<String, *>) {
        CBQuery.mergeWhere(where("transactionRequest", "requestID" to docId), keys)
    }

    fun updateReservationDocumentPartialData(reservationID: String, keys: Map<String, *>) =
        CouchbaseDBHelper.updateReservationDocumentPartialData(reservationID, keys)

    fun updateOrderSummaryDocumentWithPartialData(transID: String, dictionary: Map<String, *>) {
        CBQuery.mergeWhere(where(CBModelObjects.CB_DocType_OrderSummary, "orderSummaryID" to transID), dictionary)
    }

    /** The order's summary documents (of the check and cart when given). */
    fun getOrderSummary(locationID: String, orderID: String, checkID: String?, cartID: String?): ArrayList<HashMap<String, Any?>> =
        maps(where(CBModelObjects.CB_DocType_OrderSummary, "locationID" to locationID, "orderID" to orderID, *listOfNotNull(
            checkID?.let { "checkID" to it }, cartID?.let { "cartID" to it }).toTypedArray()))

    fun getEmployeeForLocationByQRPin(locationID: String, qrPin: String): CBEmployee? =
        first(where(CBModelObjects.CB_DocType_Employee, "qrPin" to qrPin, "locationID" to locationID, "status" to 1))?.let { CBEmployee().getObjectFromDictonary(it) }

    fun getEmployeeByEmployeeID(locationID: String, empID: String): CBEmployee? = CouchbaseDBHelper.getEmployeeForEmpID(locationID, empID)

    fun getCustomerByPhoneNumber(phone: String): CBCustomer? =
        first(where(CBModelObjects.CB_DocType_Customer, "mobilePhone" to phone))?.let { CBCustomer().getObjectFromDictonary(it) }

    fun getReservationByReservationID(reservationID: String, locationID: String): CBReservation? =
        first(where(CBModelObjects.CB_DocType_Reservation, "reservationID" to reservationID, "locationID" to locationID))?.let { CBReservation().getObjectFromDictionary(it) }

    /** The customer's last orders (open ones too with includeOpen), holding only keys. */
    fun getPreviousOrderForCustomer(locationID: String, keys: ArrayList<String>, customerID: String, limit: Int, includeOpen: Boolean): ArrayList<CBOrder> {
        var w = where(CBModelObjects.CB_DocType_Order, "locationID" to locationID, "customerID" to customerID)
        if (!includeOpen) w = w.and(Expression.property("isClosed").equalTo(Expression.intValue(1)))
        return ArrayList(maps(w, desc("dateCreated"), limit = limit).map { o -> CBOrder().getObjectFromDictonary(o.filterKeys { it in keys }) })
    }

    private fun reservations(w: Expression) = ArrayList(maps(w, asc("reservDate")).map { CBReservation().getObjectFromDictionary(it) })

    /** The location's reservations from the time on. */
    fun getAllReservations(fromTime: Long, locationID: String): ArrayList<CBReservation> =
        reservations(where(CBModelObjects.CB_DocType_Reservation, "locationID" to locationID)
            .and(Expression.property("reservDate").greaterThanOrEqualTo(Expression.doubleValue(fromTime.toDouble()))))

    /** The wait list (reservations in the "waiting" state) since the time. */
    fun getAllWaitingReservations(fromTime: Double, locationID: String): ArrayList<CBReservation> =
        reservations(where(CBModelObjects.CB_DocType_Reservation, "locationID" to locationID, "currentState" to "waiting")
            .and(Expression.property("dateCreated").greaterThanOrEqualTo(Expression.doubleValue(fromTime))))

    fun getAllReservationsWithDateLimit(startTime: Double, endTime: Double, locationID: String, serviceAreaID: String): ArrayList<CBReservation> =
        reservations(where(CBModelObjects.CB_DocType_Reservation, "locationID" to locationID, "serviceAreaID" to serviceAreaID)
            .and(Expression.property("reservDate").between(Expression.doubleValue(startTime), Expression.doubleValue(endTime))))

    fun addUpdateCustomerWithObject(customer: CBCustomer) = CouchbaseDBHelper.saveCustomerDocument(customer)

    /** Closed orders whose reference or order number holds the text. */
    fun searchOrderByRefNumForClosedOrders(text: String, locationID: String): ArrayList<CBOrder> =
        ArrayList(CouchbaseDBHelper.searchOrderByRefNum(text, locationID).filter { it.isClosed() == 1 })

    /** Online orders created since the time (ms) not printed yet. */
    fun getAllOnlineOrdersForPrinting(locationID: String, fromTime: Long): ArrayList<CBOrder> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Order, "locationID" to locationID)
            .and(Expression.property("dateCreated").greaterThanOrEqualTo(Expression.doubleValue(fromTime.toDouble()))), asc("dateCreated"))
            .map { CBOrder().getObjectFromDictonary(it) }.filter { it.externalID.isNullOrEmpty().not() && it.extraData?.get("isPrinted") != 1L })

    /** The location's open bar tabs. */
    fun getAllBarTabOrderBy(locationID: String): ArrayList<CBOrder> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Order, "locationID" to locationID).and(Expression.property("tabName").isValued()), desc("dateCreated"))
                .map { CBOrder().getObjectFromDictonary(it) }.filter { it.isClosed() != 1 })

    /** Orders since the time that are not marked with closeType. */
    fun getOpenOrdersForLocationIDWithAllParam(locationID: String, closeType: String, fromTime: Double): ArrayList<CBOrder> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Order, "locationID" to locationID)
            .and(Expression.property("dateCreated").greaterThanOrEqualTo(Expression.doubleValue(fromTime))), desc("dateCreated"))
            .map { CBOrder().getObjectFromDictonary(it) }.filter { it.closeType != closeType && it.isClosed() != 1 })

    fun getTableLayoutWithLayoutID(layoutID: String): CBTableLayout? =
        first(where(CBModelObjects.CB_DocType_TableLayout, "layoutID" to layoutID))?.let { CBTableLayout().getObjectFromDictonary(it) }

    /** The location's customers whose name or phone holds the text. */
    fun searchCustomerByEnteredText(text: String, locationID: String): ArrayList<CBCustomer> =
        ArrayList(maps(where(CBModelObjects.CB_DocType_Customer)).map { CBCustomer().getObjectFromDictonary(it) }.filter { c ->
            "${c.firstName} ${c.lastName}".contains(text, ignoreCase = true) || c.mobilePhone.contains(text)
        })
}
