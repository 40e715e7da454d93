/*
 * Holds a report layout record and converts it to and from a string-keyed map.
 * getObjectFromDictonary overwrites fields on the receiver and returns it, and
 * getHashMapFromObject writes the passed model's ten fields into a new map under the same keys.
 * When an instance is built, commChannel defaults to the value from MPLocationManager and docType
 * to the one from CBModelObjects.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

data class CBReportLayout(var commChannel: String = MPLocationManager.commChannel,
                          var isPurged: Int = 0,
                          var description: String = "",
                          var docType: String = CBModelObjects.CB_DocType_ReportLayout,
                          var name: String = "",
                          var parentID: String = "",
                          var reportKey: String = "",
                          var reportLayoutID: String = "",
                          var type: String = "",
                          var isStatic: Int? = null) {
    /**
     * Each field changes only when its key yields a usable value: string fields need a value that
     * is already a String, and the two Int fields need a non-null result from fromAnyToInt.
     * Otherwise the existing value, such as a constructor default, stays.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBReportLayout {
        fromAnyToInt(dict["isPurged"])?.let {
            this.isPurged = it
        }
        (dict["description"] as? String)?.let {
            this.description = it
        }
        (dict["docType"] as? String)?.let {
            this.docType = it
        }
        (dict["name"] as? String)?.let {
            this.name = it
        }
        (dict["commChannel"] as? String)?.let {
            this.commChannel = it
        }
        (dict["parentID"] as? String)?.let {
            this.parentID = it
        }
        (dict["reportKey"] as? String)?.let {
            this.reportKey = it
        }
        (dict["reportLayoutID"] as? String)?.let {
            this.reportLayoutID = it
        }
        (dict["type"] as? String)?.let {
            this.type = it
        }
        fromAnyToInt(dict["isStatic"])?.let {
            this.isStatic = it
        }
        return this
    }


    fun getHashMapFromObject(model: CBReportLayout): HashMap<String, Any?> {
        val map: HashMap<String, Any?> = HashMap()
        map["isPurged"] = model.isPurged
        map["description"] = model.description
        map["docType"] = model.docType
        map["name"] = model.name
        map["parentID"] = model.parentID
        map["reportKey"] = model.reportKey
        map["reportLayoutID"] = model.reportLayoutID
        map["type"] = model.type
        // isStatic is the only nullable field, so this key can map to null while the other nine
        // always hold a value.
        map["isStatic"] = model.isStatic
        map["commChannel"] = model.commChannel
        return map
    }
}
