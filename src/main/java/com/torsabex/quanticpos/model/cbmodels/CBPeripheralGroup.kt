/*
 * Holds a peripheral group document and converts it to and from a string-keyed map, recursing into
 * CBPeripheral for each printer. getObjectFromDictonary fills the receiver in place and returns
 * it, so a fresh instance is normally built first. getHashMapFromObject reads only its argument,
 * so the instance it is called on does not matter. Both methods use the same key names, so a map
 * can round-trip through them.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

data class CBPeripheralGroup(
    var createdBy: String = "",
    var dateCreated: Double? = 0.0,
    var dateModified: Double? = 0.0,
    var docType: String = CBModelObjects.CB_DocType_Peripherals_Group,
    var commChannel: String = MPLocationManager.commChannel,
    var isPurged: Int = 0,
    var groupID: String = "",
    var groupName: String = "",
    var groupType: String = "",
    var modifiedBy: String = "",
    var locationID: String = "",
    var status: Int = 1,
    var aryPrinters: ArrayList<CBPeripheral>? = null
) {

    /**
     * Each field is overwritten only when its key exists with a usable type. Absent or mismatched
     * keys keep the constructor default or an earlier value, so a partial map updates just those
     * fields.
     */
    fun getObjectFromDictonary(dict: Map<String, Any>): CBPeripheralGroup {
        (dict["createdBy"] as? String)?.let { createdBy = it }
        dict["dateCreated"].fromAnyToDouble()?.let {
            dateCreated = it
        }
        dict["dateModified"].fromAnyToDouble()?.let {
            dateModified = it
        }
        (dict["docType"] as? String)?.let { docType = it }
        (dict["commChannel"] as? String)?.let { commChannel = it }
        dict["isPurged"].fromAnyToInt()?.let {
            isPurged = it
        }
        (dict["groupID"] as? String)?.let { groupID = it }
        (dict["groupName"] as? String)?.let { groupName = it }
        (dict["groupType"] as? String)?.let { groupType = it }
        (dict["modifiedBy"] as? String)?.let { modifiedBy = it }
        (dict["locationID"] as? String)?.let { locationID = it }
        dict["status"].fromAnyToInt()?.let {
            status = it
        }
        (dict["aryPrinters"] as? ArrayList<Any>)?.let {
            // A present list replaces any earlier printers rather than adding to them. Every
            // element must be a map, because the unchecked cast throws otherwise.
            aryPrinters = ArrayList()
            for (printer in it) {
                aryPrinters!!.add(CBPeripheral().getObjectFromDictonary(printer as Map<String, Any>))
            }
        }


        return this
    }

    fun getHashMapFromObject(model:CBPeripheralGroup) : HashMap<String, Any?> {
        val dict: HashMap<String, Any?> = hashMapOf()

        dict["createdBy"] = model.createdBy
        dict["dateCreated"] = model.dateCreated
        dict["dateModified"] = model.dateModified
        dict["docType"] = model.docType
        dict["isPurged"] = model.isPurged
        dict["groupID"] = model.groupID
        dict["groupName"] = model.groupName
        dict["groupType"] = model.groupType
        dict["modifiedBy"] = model.modifiedBy
        dict["locationID"] = model.locationID
        dict["status"] = model.status

        // Null and empty lists both serialise as null. An empty list written here therefore reads
        // back as whatever aryPrinters already held, which is null on a new instance.
        if (model.aryPrinters != null && (model.aryPrinters)!!.isNotEmpty()) {
            val aryPrinters = arrayListOf<Any>()
            for (printer in model.aryPrinters!!){
                aryPrinters.add(CBPeripheral().getHashMapFromObject(printer))
            }
            dict["aryPrinters"] = aryPrinters
        }
        else{
            dict["aryPrinters"] = null
        }
        dict["commChannel"] = model.commChannel
        return dict
    }

}
