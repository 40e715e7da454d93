/*
 * Fills a CBKDS from a string-keyed map of loosely typed values, and builds such a map back from a
 * CBKDS, using keys equal to the property names. Reading changes the receiver and returns it,
 * while writing reads only the model passed in. Nested assoItemList and customField entries are
 * converted one at a time by calling the CBKDSItem and CBOrderCustomField map methods on fresh
 * instances. The two directions handle missing data differently, so a round trip does not always
 * reproduce the original map.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt

/**
 * Every property is a mutable var with a default, so CBKDS() gives an empty record that
 * getObjectFromDictonary can fill in place. Because this is a data class, equals and hashCode
 * cover all constructor properties, including the nested lists.
 */
data class CBKDS (
    var commChannel           : String?                     = null,
    var appType               : String?                     = null,

    var isPurged              : Int                         = 0,
    var dateCreated           : Double?                     = null,
    var dateModified          : Double?                     = null,

    var docType               : String?                     = null,
    var locationID            : String?                     = null,
    var orderID               : String?                     = null,
    var refNumber             : String?                     = null,
    var orderNumber           : String?                     = null,
    var checkNumber           : String?                     = null,
    var createdBy             : String?                     = null,
    var empName               : String?                     = null,
    var assoItemList          : ArrayList<CBKDSItem>?       = null,
    var saID                  : String?                     = null,
    var tID                   : String?                     = null,
    var saType                : Int?                        = null,
    var saName                : String?                     = null,
    var tableNum              : String?                     = null,
    var tabName               : String?                     = null,

    var custName              : String?                     = null,
    var custPhone             : String?                     = null,
    var kdsID                 : String?                     = null,
    var tdTime                : Double?                     = null,
    var note                  : String?                     = null,
    var isClosed              : Int?                        = null,
    var closeType             : String?                     = null,
    var checkID               : String?                     = null,
    var deviceID              : String?                     = null,
    var kdsList               : ArrayList<String>?          = null,
    var customField           : ArrayList<CBOrderCustomField>?    = null,
) {

    // Returns this, not a copy, so calling it on a shared instance changes that instance. String
    // and list fields become null when their key is missing or holds another type, while the
    // numeric fields below keep their earlier value in that case.
    fun getObjectFromDictonary(dict:Map<String,Any?>) : CBKDS{

        val obj = this

        // from Any? to String?
        commChannel         = dict["commChannel"]      as? String
        appType             = dict["appType"]          as? String
        docType             = dict["docType"]          as? String
        locationID          = dict["locationID"]       as? String
        orderID             = dict["orderID"]          as? String
        refNumber           = dict["refNumber"]        as? String
        orderNumber         = dict["orderNumber"]      as? String
        checkNumber         = dict["checkNumber"]      as? String
        createdBy           = dict["createdBy"]        as? String
        empName             = dict["empName"]          as? String
        saID                = dict["saID"]             as? String
        tID                 = dict["tID"]              as? String
        saName              = dict["saName"]           as? String
        tableNum            = dict["tableNum"]         as? String
        tabName             = dict["tabName"]          as? String
        custName            = dict["custName"]         as? String
        custPhone           = dict["custPhone"]        as? String
        kdsID               = dict["kdsID"]            as? String
        note                = dict["note"]             as? String
        closeType           = dict["closeType"]        as? String
        checkID             = dict["checkID"]          as? String
        deviceID            = dict["deviceID"]         as? String
        // The cast only checks that the value is an ArrayList, so its elements are not checked to
        // be strings here.
        kdsList             = dict["kdsList"]          as? ArrayList<String>

        // from Any? to Int?, only overwritten when a value can be read
        dict["isPurged"]?.let { fromAnyToInt(it) }?.let { isPurged = it.toInt() }
        dict["saType"]?.let { fromAnyToInt(it) }?.let { saType = it.toInt() }
        dict["isClosed"]?.let { fromAnyToInt(it) }?.let { isClosed = it.toInt() }

        // from Any to Double, only overwritten when a value can be read
        dict["dateCreated"]?.let { fromAnyToDouble(it) }?.let { dateCreated = it.toDouble() }
        dict["tdTime"]?.let { fromAnyToDouble(it) }?.let { tdTime = it.toDouble() }
        dict["dateModified"]?.let { fromAnyToDouble(it) }?.let { dateModified = it.toDouble() }


        // setting up CBKDSItem
        val items = dict["assoItemList"] as? ArrayList<*>
        if (items!=null){
            // A new list replaces any earlier one, so incoming entries are not merged with the old
            // items.
            obj.assoItemList = ArrayList()
            for (rawItem in items) {
                // Each element must be a Map or this cast throws a ClassCastException, and its key
                // and value types are not checked.
                val item = rawItem as Map<String,Any?>
                obj.assoItemList?.add(CBKDSItem().getObjectFromDictonary(item))
            }
        }

        // setting up CBOrderCustomField
        val customFields = dict["customField"] as? ArrayList<*>
        if (customFields!=null){
            obj.customField = ArrayList()
            for (rawItem in customFields) {
                // The same rules apply as for items: a non-map element throws, and an absent or
                // non-ArrayList customField keeps the old list.
                val item = rawItem as Map<String,Any?>
                obj.customField?.add(CBOrderCustomField().getObjectFromDictonary(item))
            }
        }

        return obj
    }

    // Every scalar key is written even when its value is null, so the result always holds these 29
    // keys, and the receiver's own fields are not read.
    fun getHashMapFromObject(model: CBKDS): HashMap<String,Any?>{
        val hasmap = HashMap<String,Any?>()
        hasmap["commChannel"]       = model.commChannel
        hasmap["isPurged"]          = model.isPurged
        hasmap["dateCreated"]       = model.dateCreated
        hasmap["dateModified"]      = model.dateModified
        hasmap["docType"]           = model.docType
        hasmap["locationID"]        = model.locationID
        hasmap["orderID"]           = model.orderID
        hasmap["refNumber"]         = model.refNumber
        hasmap["orderNumber"]       = model.orderNumber
        hasmap["checkNumber"]       = model.checkNumber
        hasmap["createdBy"]         = model.createdBy
        hasmap["empName"]           = model.empName
        hasmap["saID"]              = model.saID
        hasmap["tID"]               = model.tID
        hasmap["saName"]            = model.saName
        hasmap["tableNum"]          = model.tableNum
        hasmap["tabName"]           = model.tabName
        hasmap["custName"]          = model.custName
        hasmap["custPhone"]         = model.custPhone
        hasmap["kdsID"]             = model.kdsID
        hasmap["note"]              = model.note
        hasmap["closeType"]         = model.closeType
        hasmap["checkID"]           = model.checkID
        hasmap["deviceID"]          = model.deviceID
        hasmap["kdsList"]           = model.kdsList
        hasmap["saType"]            = model.saType
        hasmap["isClosed"]          = model.isClosed
        hasmap["tdTime"]            = model.tdTime
        hasmap["appType"]           = model.appType

        // assoItemList is written whenever it is non-null, so an empty list still yields the entry
        // "assoItemList" = [].
        if (model.assoItemList!=null){
            val items = ArrayList<HashMap<String,Any?>>()
            for (itemModel in model.assoItemList!!){
                val item = CBKDSItem().getHashMapFromObject(itemModel)
                items.add(item)
            }
            hasmap["assoItemList"] = items
        }

        // setting up CBOrderCustomField
        val customFields = model.customField
        // Unlike assoItemList, an empty customField list writes no key, so reading this map back
        // into an existing object leaves its customField unchanged rather than emptying it.
        if (!customFields.isNullOrEmpty()){
            val cusFields = ArrayList<HashMap<String,Any?>>()
            for (fieldModel in customFields){
                val field = CBOrderCustomField().getHashMapFromObject(fieldModel)
                cusFields.add(field)
            }
            hasmap["customField"] = cusFields
        }

        return hasmap
    }
}
