/*
 * Maps a configuration record to and from a loosely typed key/value map in both directions.
 * getObjectFromDictonary fills the receiver from a map in place and returns it.
 * getHashMapFromObject turns the model it is given into a HashMap keyed by the same field names.
 * Nested options and the parent and sub groups are converted through the matching CBConfigOptions
 * and CBConfigParent methods, using a fresh helper instance for each item.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * The commChannel default is read from MPLocationManager.commChannel each time an instance is
 * built.
 */
data class CBConfig(

    var configID: String = "",
    var displayName: String = "",
    var priorityList: ArrayList<String> = arrayListOf(),
    var key: String = "",
    var value: String = "",
    var visible: Int = 0,
    var desc: String = "",
    var status: Int = 1,
    var dateCreated: Double? = 0.0,
    var createdBy: String = "",
    var dateModified: Double? = 0.0,
    var modifiedBy: String = "",
    var docType: String = CBModelObjects.CB_DocType_Configuration,
    var commChannel: String = MPLocationManager.commChannel,
    var isPurged: Int = 0,
    var valueType: String = "",
    var options: ArrayList<CBConfigOptions>? = null,
    var groupID: String = "",
    var parentGroup: CBConfigParent? = null,
    var subGroup: CBConfigParent? = null,
    var appType: List<String>? = null,
    var moduleID: String? = null,
    var fieldName: String? = null,
    var fieldType: String? = null,
    var visibleList: ArrayList<String>? = null,

    ) {

    /**
     * Mutates this instance and returns it, so a call can be chained onto a constructor. A key
     * that is absent or null keeps the current value. A value of the wrong type also keeps it,
     * because the `as?` cast falls back to the field. For example, dict["key"] = 5 leaves key
     * unchanged.
     */
    fun getObjectFromDictonary(dict: Map<String, Any>): CBConfig {

        dict["configID"]?.let { configID = it as? String ?: this.configID }
        dict["displayName"]?.let { displayName = it as? String ?: this.displayName }
        dict["priorityList"]?.let { priorityList = it as? ArrayList<String> ?: this.priorityList }
        dict["key"]?.let { key = it as? String ?: this.key }
        dict["value"]?.let { value = it as? String ?: this.value }
        // Numeric fields go through the fromAnyToInt and fromAnyToDouble helpers; a null result
        // leaves the field untouched.
        dict["visible"].fromAnyToInt()?.let { visible = it }
        dict["desc"]?.let { desc = it as? String ?: this.desc }
        dict["status"].fromAnyToInt()?.let { status = it }
        dict["dateCreated"].fromAnyToDouble()?.let { dateCreated = it }
        dict["createdBy"]?.let { createdBy = it as? String ?: this.createdBy }
        dict["dateModified"].fromAnyToDouble()?.let { dateModified = it }
        dict["modifiedBy"]?.let { modifiedBy = it as? String ?: this.modifiedBy }
        dict["docType"]?.let { docType = it as? String ?: this.docType }
        dict["isPurged"].fromAnyToInt()?.let { isPurged = it }

        dict["valueType"]?.let { valueType = it as? String ?: this.valueType }

        (dict["options"] as? ArrayList<*>)?.let { listOfOptions ->
            options = ArrayList<CBConfigOptions>()

            // Whenever the entry is a list, options is replaced with a new list, even an empty
            // one. Each item is cast to a map without a check.
            for (item in listOfOptions) {
                options?.add(CBConfigOptions().getObjectFromDictonary(item as Map<String, Any>))
            }
        }

        // Replaced on every read; becomes null when the entry is missing or not a list
        visibleList = dict["visibleList"] as? ArrayList<String>

        dict["groupID"]?.let { groupID = it as? String ?: this.groupID }
        (dict["parentGroup"] as? Map<String, Any>)?.let {
            // Each group that arrives as a map replaces the previous object with a newly parsed
            // CBConfigParent. A missing or non-map entry keeps the old group.
            parentGroup =
                CBConfigParent().getObjectFromDictonary(it)
        }
        (dict["subGroup"] as? Map<String, Any>)?.let {
            subGroup = CBConfigParent().getObjectFromDictonary(it)
        }
        // Only an ArrayList is accepted here. Any other value leaves appType as it was.
        dict["appType"]?.let { appType = it as? ArrayList<String> ?: this.appType }
        dict["moduleID"]?.let { moduleID = it as? String ?: this.moduleID }
        dict["fieldName"]?.let { fieldName = it as? String ?: this.fieldName }
        dict["fieldType"]?.let { fieldType = it as? String ?: this.fieldType }

        return this

    }

    /**
     * Reads from the model argument, not from this, so any instance can serialize another one.
     * List fields are put into the map as the model's own references.
     */
    fun getHashMapFromObject(model: CBConfig): HashMap<String, Any?> {

        val mutableMap = HashMap<String, Any?>()

        mutableMap["configID"] = model.configID
        mutableMap["displayName"] = model.displayName
        mutableMap["priorityList"] = model.priorityList
        mutableMap["key"] = model.key
        mutableMap["value"] = model.value
        mutableMap["visible"] = model.visible
        mutableMap["desc"] = model.desc
        mutableMap["status"] = model.status
        mutableMap["dateCreated"] = model.dateCreated
        mutableMap["createdBy"] = model.createdBy
        mutableMap["dateModified"] = model.dateModified
        mutableMap["modifiedBy"] = model.modifiedBy
        mutableMap["docType"] = model.docType

        mutableMap["appType"] = model.appType
        mutableMap["moduleID"] = model.moduleID
        mutableMap["fieldName"] = model.fieldName
        mutableMap["fieldType"] = model.fieldType

        mutableMap["valueType"] = model.valueType

        // A null options list and an empty one both come out as null. For example, options = []
        // gives "options" -> null.
        if (!model.options.isNullOrEmpty()) {
            val optionsList = ArrayList<HashMap<String, Any>>()
            model.options!!.forEach {
                optionsList.add(CBConfigOptions().getHashMapFromObject(it))
            }

            mutableMap["options"] = optionsList
        } else {
            mutableMap["options"] = null
        }

        mutableMap["visibleList"] = model.visibleList

        // Nested groups are written as maps built by CBConfigParent, or null when absent.
        if (model.subGroup != null) {
            mutableMap["subGroup"] = model.subGroup?.let {
                CBConfigParent().getHashMapFromObject(it)
            }
        } else {
            mutableMap["subGroup"] = null
        }


        if (model.parentGroup != null) {
            mutableMap["parentGroup"] = model.parentGroup?.let {
                CBConfigParent().getHashMapFromObject(it)
            }
        } else {
            mutableMap["parentGroup"] = null
        }


        return mutableMap
    }

}
