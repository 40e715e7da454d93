package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * A customer note document (docType "customerNote").
 */
data class CBCustomerNote(
    var noteID: String = "",
    var customerID: String = "",
    var title: String = "",
    var description: String = "",
    var empName: String? = null,
    var addToOrder: Int? = 0,
    var forPrint: Int? = 0,
    var lookup: Int? = 0,
    var status: Int = 1,
    var locationID: String = "",
    var commChannel: String = MPLocationManager.commChannel,
    var docType: String = CBModelObjects.CB_DocType_CustomerNotes,
    var isPurged: Int = 0,
    var createdBy: String? = null,
    var dateCreated: Double? = 0.0
) {
    /** The same flags as forPrint and lookup, under the names the note screens read. */
    var isForPrint: Int?
        @JvmName("getIsForPrint") get() = forPrint
        @JvmName("setIsForPrint") set(v) { forPrint = v }
    var isLookup: Int?
        @JvmName("getIsLookup") get() = lookup
        @JvmName("setIsLookup") set(v) { lookup = v }

    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBCustomerNote {
        (dict["noteID"] as? String)?.let { noteID = it }
        (dict["customerID"] as? String)?.let { customerID = it }
        (dict["title"] as? String)?.let { title = it }
        (dict["description"] as? String)?.let { description = it }
        (dict["empName"] as? String)?.let { empName = it }
        fromAnyToInt(dict["addToOrder"])?.let { addToOrder = it }
        fromAnyToInt(dict["forPrint"])?.let { forPrint = it }
        fromAnyToInt(dict["lookup"])?.let { lookup = it }
        fromAnyToInt(dict["status"])?.let { status = it }
        (dict["locationID"] as? String)?.let { locationID = it }
        (dict["commChannel"] as? String)?.let { commChannel = it }
        (dict["docType"] as? String)?.let { docType = it }
        fromAnyToInt(dict["isPurged"])?.let { isPurged = it }
        (dict["createdBy"] as? String)?.let { createdBy = it }
        fromAnyToDouble(dict["dateCreated"])?.let { dateCreated = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBCustomerNote): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["noteID"] = model.noteID
        dict["customerID"] = model.customerID
        dict["title"] = model.title
        dict["description"] = model.description
        dict["empName"] = model.empName
        dict["addToOrder"] = model.addToOrder
        dict["forPrint"] = model.forPrint
        dict["lookup"] = model.lookup
        dict["status"] = model.status
        dict["locationID"] = model.locationID
        dict["commChannel"] = model.commChannel
        dict["docType"] = model.docType
        dict["isPurged"] = model.isPurged
        dict["createdBy"] = model.createdBy
        dict["dateCreated"] = model.dateCreated
        return dict
    }
}
