/*
 * Converts an employee schedule record to and from a string-keyed map. getObjectFromDictonary
 * fills the receiver's fields from a map and keeps each current value when a key is missing or
 * holds another type. getHashMapFromObject builds a map with the same keys from a given model.
 * Nested block times go through CBEmpBlockTime's own conversions in both directions.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager

data class CBEmpSchedule(
    var locationID:String = "",
    var commChannel : String = MPLocationManager.commChannel,
    var empID:String = "",
    var weekDays: ArrayList<Int> = arrayListOf(),
    var timeSlots: ArrayList<String> = arrayListOf(),
    var blockTime: ArrayList<CBEmpBlockTime>? = null,
    var status:Int = 0,
    var docType:String = ""
) {

    fun getObjectFromDictonary(dict:Map<String, Any?>) : CBEmpSchedule{
        // Writes into the receiver and returns it, so its existing field values act as defaults.
        val obj = this
        obj.locationID = dict["locationID"] as? String ?: obj.locationID
        obj.empID = dict["empID"] as? String ?: obj.empID
        // The as? cast checks only that the value is an ArrayList; element types are not checked
        // at runtime.
        obj.weekDays = dict["weekDays"] as? ArrayList<Int> ?: obj.weekDays
        obj.timeSlots = dict["timeSlots"] as? ArrayList<String> ?: obj.timeSlots
        val blockUList = dict["blockTime"] as? ArrayList<*>
        if(blockUList != null){
            // A present blockTime list replaces any existing list, while a missing key leaves it
            // as it was.
            obj.blockTime = arrayListOf()
            for (items in blockUList) {
                // Each element must be a map, or this cast throws ClassCastException.
                val item =  items as Map<String, Any?>
                val blockTime = CBEmpBlockTime().getObjectFromDictonary(item)
                obj.blockTime?.add(blockTime)
            }
        }
        obj.status = dict["status"].fromAnyToInt() ?: obj.status
        obj.docType = dict["docType"] as? String ?: obj.docType
        obj.commChannel = dict["commChannel"] as? String ?: obj.commChannel
        return obj
    }

    /**
     * Reads from the model argument, not from the receiver.
     */
    fun getHashMapFromObject(model :CBEmpSchedule):  HashMap<String, Any?> {
        val dict = hashMapOf<String, Any?>()

        dict["locationID"] = model.locationID
        dict["empID"] = model.empID
        dict["weekDays"] = model.weekDays
        dict["timeSlots"] = model.timeSlots
        if(model.blockTime != null){
            val arr =  arrayListOf<Any?>()
            for (item in model.blockTime!!){
                val tmpItem = CBEmpBlockTime().getHashMapFromObject(item)
                arr.add(tmpItem)
            }
            dict["blockTime"] = arr
        }
        else{
            // Writes an explicit null, so the blockTime key is always present in the result.
            dict["blockTime"] = null
        }
        dict["status"] = model.status
        dict["docType"] = model.docType
        dict["commChannel"] = model.commChannel
        return dict
    }
}
