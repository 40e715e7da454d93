/*
 * Converts a station record (ID, name and two string lists) to and from a string-keyed map with
 * matching keys, filling this instance in place when reading.
 */
package com.torsabex.quanticpos.model.cbmodels

data class CBKDSStation(
    var kdsID : String? = null ,
    var name : String? = null ,
    var saList : ArrayList<String>? = null ,
    var terminalList : ArrayList<String>? = null) {

    fun getObjectFromDictonary(dict : Map<String, Any?>) : CBKDSStation {
        kdsID = dict["kdsID"] as? String
        name = dict["name"] as? String
        // The cast only checks that the value is an ArrayList; element types are erased at
        // runtime, so non-String items get through unnoticed.
        @Suppress("UNCHECKED_CAST")
        saList = dict["saList"] as? ArrayList<String>
        @Suppress("UNCHECKED_CAST")
        terminalList = dict["terminalList"] as? ArrayList<String>
        return this
    }

    fun getHashMapFromObject(model : CBKDSStation) : HashMap<String, Any?> {
        val dict = hashMapOf<String, Any?>(
            "kdsID" to model.kdsID,
            "name" to model.name,
            "saList" to model.saList,
            "terminalList" to model.terminalList
        )
        return dict
    }

}
