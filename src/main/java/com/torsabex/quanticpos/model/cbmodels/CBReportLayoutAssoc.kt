/*
 * Holds one report layout association record as a mutable data class and converts it to and from a
 * string-keyed map. getObjectFromDictonary copies recognised keys from a map into the receiver and
 * returns that same instance. getHashMapFromObject writes every field of a given model back under
 * the same key names, so a map produced by it can be fed straight into getObjectFromDictonary. The
 * two methods share no state beyond the fields themselves and need no call order.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

data class CBReportLayoutAssoc(
    var commChannel: String = MPLocationManager.commChannel,
    var isPurged: Int = 0,
    var docType: String = CBModelObjects.CB_DocType_ReportLayoutAssoc,
    var enablePOS: Int = 0,
    var locationID: String = "",
    var printOpenOrder: Int = 0,
    var isTerminalWise: Int = 0,
    var isEmployeeWise: Int? = null,
    var isForDeclareTip: Int? = null,
    var reportLabel: String = "",
    var reportLayoutAssocID: String = "",
    var reportLayoutID: String = "",
    var showDateRange: Int = 1,
    var sortingOrder: Int = 0,
    var reportURL: String = "",
    var status: Int = 1,
    var askManagerPin: Int? = null,
    var privilegeName: String? = null,
    var showClockInEmp: Int? = null,
    var privilegeClockInEmp: String? = null,
    var clockOutAllEmp: Int? = null,
    var continueOpenOrder: Int? = null,
    var reportType: String? = null,
    var isStatic: Int? = null,
    var openOrderPrivilege: String? = null
) {


    /**
     * Updates this instance in place rather than building a new one, so a caller can chain it
     * after the constructor. Keys that are absent, null or of an unusable type leave the field at
     * its current value. For example, a map holding 42 under "reportLabel" fails the String cast
     * and keeps reportLabel at "". Because null is skipped, a map can never clear a nullable field
     * back to null.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBReportLayoutAssoc {


        val isPurged = dict["isPurged"]
        // Numeric fields go through fromAnyToInt, and the assignment runs only when it returns
        // non-null, so an unconvertible value keeps the old number.
        isPurged.fromAnyToInt()?.let {
            this.isPurged = it
        }

        // Text fields use a safe cast, so only an actual String is taken and nothing is converted
        // from other types.
        val docType = dict["docType"]
        (docType as? String)?.let {
            this.docType = it
        }

        val enablePOS = dict["enablePOS"]
        enablePOS.fromAnyToInt()?.let {
            this.enablePOS = it
        }

        val locationID = dict["locationID"]
        (locationID as? String)?.let {
            this.locationID = it
        }

        val commChannel = dict["commChannel"]
        (commChannel as? String)?.let {
            this.commChannel = it
        }

        val printOpenOrder = dict["printOpenOrder"]
        printOpenOrder.fromAnyToInt()?.let {
            this.printOpenOrder = it
        }

        val isTerminalWise = dict["isTerminalWise"]
        isTerminalWise.fromAnyToInt()?.let {
            this.isTerminalWise = it
        }

        val isEmployeeWise = dict["isEmployeeWise"]
        isEmployeeWise.fromAnyToInt()?.let {
            this.isEmployeeWise = it
        }

        val isForDeclareTip = dict["isForDeclareTip"]
        isForDeclareTip.fromAnyToInt()?.let {
            this.isForDeclareTip = it
        }

        val reportLabel = dict["reportLabel"]
        (reportLabel as? String)?.let {
            this.reportLabel = it
        }

        val reportLayoutAssocID = dict["reportLayoutAssocID"]
        (reportLayoutAssocID as? String)?.let {
            this.reportLayoutAssocID = it
        }

        val reportLayoutID = dict["reportLayoutID"]
        (reportLayoutID as? String)?.let {
            this.reportLayoutID = it
        }

        val showDateRange = dict["showDateRange"]
        showDateRange.fromAnyToInt()?.let {
            this.showDateRange = it
        }

        val sortingOrder = dict["sortingOrder"]
        sortingOrder.fromAnyToInt()?.let {
            this.sortingOrder = it
        }

        val reportURL = dict["reportURL"]
        (reportURL as? String)?.let {
            this.reportURL = it
        }

        val status = dict["status"]
        status.fromAnyToInt()?.let {
            this.status = it
        }

        val askManagerPin = dict["askManagerPin"]
        askManagerPin.fromAnyToInt()?.let {
            this.askManagerPin = it
        }

        val privilegeName = dict["privilegeName"]
        (privilegeName as? String)?.let {
            this.privilegeName = it
        }

        val showClockInEmp = dict["showClockInEmp"]
        showClockInEmp.fromAnyToInt()?.let {
            this.showClockInEmp = it
        }

        val privilegeClockInEmp = dict["privilegeClockInEmp"]
        (privilegeClockInEmp as? String)?.let {
            this.privilegeClockInEmp = it
        }

        val clockOutAllEmp = dict["clockOutAllEmp"]
        clockOutAllEmp.fromAnyToInt()?.let {
            this.clockOutAllEmp = it
        }

        val continueOpenOrder = dict["continueOpenOrder"]
        continueOpenOrder.fromAnyToInt()?.let {
            this.continueOpenOrder = it
        }

        val reportType = dict["reportType"]
        (reportType as? String)?.let {
            this.reportType = it
        }

        val isStatic = dict["isStatic"]
        isStatic.fromAnyToInt()?.let {
            this.isStatic = it
        }

        val openOrderPrivilege = dict["openOrderPrivilege"]
        (openOrderPrivilege as? String)?.let {
            this.openOrderPrivilege = it
        }
        // Returning the receiver lets the method serve both as an updater and as a factory.
        return this
    }


    /**
     * Reads from the model argument, not from the receiver, so it can serialise any instance. The
     * key names match the ones read by getObjectFromDictonary, which makes the two methods
     * round-trip.
     */
    fun getHashMapFromObject(model: CBReportLayoutAssoc): HashMap<String, Any?> {

        // A HashMap is used because it accepts null values, which the nullable fields below
        // produce.
        val dict = HashMap<String, Any?>()

        dict["isPurged"] = model.isPurged
        dict["docType"] = model.docType

        dict["enablePOS"] = model.enablePOS

        dict["locationID"] = model.locationID

        dict["printOpenOrder"] = model.printOpenOrder
        dict["isTerminalWise"] = model.isTerminalWise
        // A null nullable field is still stored as a key with a null value rather than being left
        // out of the map.
        dict["isEmployeeWise"] = model.isEmployeeWise


        dict["reportLabel"] = model.reportLabel

        dict["reportLayoutAssocID"] = model.reportLayoutAssocID




        dict["reportLayoutID"] = model.reportLayoutID
        dict["showDateRange"] = model.showDateRange
        dict["sortingOrder"] = model.sortingOrder
        dict["reportURL"] = model.reportURL
        dict["status"] = model.status
        dict["askManagerPin"] = model.askManagerPin

        dict["privilegeName"] = model.privilegeName
        dict["showClockInEmp"] = model.showClockInEmp
        dict["privilegeClockInEmp"] = model.privilegeClockInEmp
        dict["clockOutAllEmp"] = model.clockOutAllEmp
        dict["continueOpenOrder"] = model.continueOpenOrder
        dict["reportType"] = model.reportType
        dict["isStatic"] = model.isStatic
        dict["openOrderPrivilege"] = model.openOrderPrivilege

        // All 25 fields end up in the map.
        dict["commChannel"] = model.commChannel
        dict["isForDeclareTip"] = model.isForDeclareTip

        // Each call builds a new map, so changing it afterwards does not change the model.
        return dict
    }


}
