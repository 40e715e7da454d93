package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.model.CBModelObjects

/**
 * An item note document (docType "itemNotes").
 */
data class CBItemNotes(
    var noteID: String = "",
    var note: String = "",
    var locationID: String = "",
    var docType: String = CBModelObjects.CB_DocType_ItemNotes
) {
    /**
     * Fills this instance in place and returns it. A key that is missing, null or of another type
     * leaves the field's current value.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBItemNotes {
        (dict["noteID"] as? String)?.let { noteID = it }
        (dict["note"] as? String)?.let { note = it }
        (dict["locationID"] as? String)?.let { locationID = it }
        (dict["docType"] as? String)?.let { docType = it }
        return this
    }

    /**
     * Reads from model, not from this. Every key is written, with the keys that
     * getObjectFromDictonary reads, so its output can be fed back in.
     */
    fun getHashMapFromObject(model: CBItemNotes): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["noteID"] = model.noteID
        dict["note"] = model.note
        dict["locationID"] = model.locationID
        dict["docType"] = model.docType
        return dict
    }
}
