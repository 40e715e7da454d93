/*
 * Holds one cash-management transaction (amount, employee, terminal, drawer, expected and actual
 * cash, open/closed state) and converts it to and from a string-keyed map. getObjectFromDictonary
 * fills the receiver in place and returns it, while getHashMapFromObject builds a new map from
 * whatever instance is passed in, so the two can be used on different objects. The nested currency
 * and till breakdowns go through CBCurrency's own map methods, one element at a time. A new
 * instance takes commChannel from MPLocationManager when it is built, and isClosed starts at 1.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

data class CBCashManagement(
        var amount: Double? = 0.0,
        var cashManagementID: String = "",
        var commChannel: String = MPLocationManager.commChannel,
        var isPurged: Int = 0,
        var dateCreated: Double? = 0.0,
        var docType: String = CBModelObjects.CB_DocType_CashManangement,
        var employeeID: String = "",
        var employeeName: String = "",
        var locationID: String = "",
        var peripheralID: String = "",
        var reason: String = "",
        var roleID: String = "",
        var transactionType: Int = 0,
        var terminalID: String = "",
        var actualCash: Double? = 0.0,
        var isClosed: Int = 1,
        var dateClosed: Double? = 0.0,
        var expectedCash: Double? = 0.0,
        var payOutToID : String? = null,
        var payOutToName : String? = null,
        var currencyBreakdown : ArrayList<CBCurrency>? = null,
        var tillBreakdown : ArrayList<CBCurrency>? = null,
        var cashDrawerID:String? = null,
        var closedBy:String? = null
) {
    /** isClosed under the name the PIN screen uses. */
    var closed: Int
        /**
         * A property named isClosed gets the JVM accessors isClosed and setClosed, and closed
         * would get getClosed and setClosed, so the two setters would clash; the explicit JVM
         * names keep the signatures apart.
         */
        @JvmName("closedValue") get() = isClosed
        @JvmName("setClosedValue") set(value) { isClosed = value }


    // Fills this instance from the dictionary; keys that are missing or of the wrong type keep the current value.
    fun getObjectFromDictonary(dict : Map<String, Any>) : CBCashManagement {

        // The receiver itself is changed and returned, so a caller holding this instance sees
        // every update, and no copy is made.
        val value = this

        fromAnyToDouble( dict["amount"])?.let { value.amount = it }

        // A missing key gives null, and casting null to String throws, as does any non-String
        // value; the catch block's value is thrown away, so the field keeps what it had before.
        try { value.cashManagementID = dict["cashManagementID"] as String } catch (e: Exception) { "" }

        fromAnyToInt( dict["isPurged"])?.let { value.isPurged = it }

        fromAnyToDouble( dict["dateCreated"])?.let { value.dateCreated = it }

        try { value.docType = dict["docType"] as String } catch (e: Exception) { "" }

        try { value.employeeID = dict["employeeID"] as String } catch (e: Exception) { "" }

        try { value.employeeName = dict["employeeName"] as String } catch (e: Exception) { "" }

        try { value.locationID = dict["locationID"] as String } catch (e: Exception) { "" }

        try { value.commChannel = dict["commChannel"] as String } catch (e: Exception) { "" }

        try { value.peripheralID = dict["peripheralID"] as String } catch (e: Exception) { "" }

        try { value.reason = dict["reason"] as String } catch (e: Exception) { "" }

        try { value.roleID = dict["roleID"] as String } catch (e: Exception) { "" }

        fromAnyToInt(dict["transactionType"])?.let { value.transactionType = it }

        try { value.terminalID = dict["terminalID"] as String } catch (e: Exception) { "" }

        fromAnyToDouble(dict["actualCash"])?.let { value.actualCash = it }

        fromAnyToInt( dict["isClosed"])?.let { value.isClosed = it }

        fromAnyToDouble( dict["dateClosed"])?.let { value.dateClosed = it }

        fromAnyToDouble(dict["expectedCash"])?.let { value.expectedCash = it }

        // Unlike the other fields, this one is nullable, but a missing key still leaves it
        // unchanged rather than setting it to null, because the failed cast is caught.
        try { value.payOutToID = dict["payOutToID"] as String } catch (e: Exception) { null }

        try { value.payOutToName = dict["payOutToName"] as String } catch (e: Exception) { null }

        (dict["currencyBreakdown"] as? ArrayList<Map<String, Any>>)?.let { tmpArrayList ->
            value.currencyBreakdown = ArrayList()
            // The breakdown is replaced only when the key holds a list; an empty list gives an
            // empty, non-null breakdown, and a missing key keeps the old one.
            for (lineItem in tmpArrayList) {
                value.currencyBreakdown!!.add(CBCurrency().getObjectFromDictonary(lineItem))
            }
        }

        (dict["tillBreakdown"] as? ArrayList<Map<String, Any>>)?.let { tmpArrayList ->
            value.tillBreakdown = ArrayList()
            for (lineItem in tmpArrayList) {
                value.tillBreakdown!!.add(CBCurrency().getObjectFromDictonary(lineItem))
            }
        }

        try { value.cashDrawerID = dict["cashDrawerID"] as String } catch (e: Exception) { null }

        try { value.closedBy = dict["closedBy"] as String } catch (e: Exception) { null }

        return value
    }

    /**
     * Every key is always written, and null fields are stored as null values rather than left out.
     */
    fun getHashMapFromObject(model: CBCashManagement) : HashMap<String, Any?> {

        val map  = HashMap<String, Any?>()
        map.put("amount", model.amount)
        map.put("cashManagementID", model.cashManagementID)
        map.put("isPurged", model.isPurged)
        map.put("dateCreated", model.dateCreated)
        map.put("docType", model.docType)
        map.put("employeeID", model.employeeID)
        map.put("employeeName", model.employeeName)
        map.put("locationID", model.locationID)
        map.put("peripheralID", model.peripheralID)
        map.put("reason", model.reason)
        map.put("roleID", model.roleID)
        map.put("transactionType", model.transactionType)
        map.put("terminalID", model.terminalID)
        map.put("actualCash", model.actualCash)
        map.put("isClosed", model.isClosed)
        map.put("dateClosed", model.dateClosed)
        map.put("expectedCash", model.expectedCash)
        map.put("payOutToID", model.payOutToID)
        map.put("payOutToName", model.payOutToName)
        // A null breakdown and an empty one are both written as null, so tillBreakdown = []
        // serializes to null, and reading that map back leaves the target's breakdown as it was.
        if (model.currencyBreakdown != null && model.currencyBreakdown!!.isNotEmpty()) {
            val tmpArrayList = ArrayList<HashMap<String, Any?>>()
            model.currencyBreakdown?.forEach { lineItem ->
                tmpArrayList.add(CBCurrency().getHashMapFromObject(lineItem))
            }
            map.put("currencyBreakdown", tmpArrayList)
        } else {
            map.put("currencyBreakdown", null)
        }

        if (model.tillBreakdown != null && model.tillBreakdown!!.isNotEmpty()) {
            val tmpArrayList = ArrayList<HashMap<String, Any?>>()
            model.tillBreakdown?.forEach { lineItem ->
                tmpArrayList.add(CBCurrency().getHashMapFromObject(lineItem))
            }
            map.put("tillBreakdown", tmpArrayList)
        } else {
            map.put("tillBreakdown", null)
        }
        map.put("cashDrawerID", model.cashDrawerID)

        // commChannel is written as it stands on the model, so the value taken from
        // MPLocationManager at construction travels with the record.
        map.put("commChannel", model.commChannel)
        map.put("closedBy", model.closedBy)

        return map
    }
}
