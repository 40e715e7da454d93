/*
 * Maps a blob attachment description to and from a string-keyed map under the same five keys, so a
 * written map reads back to equal values.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToLong

data class CBBlobObject(var content_type: String = "",
                        var digest: String = "",
                        var length: Long = 0,
                        var type: String = "",
                        var attachmentID: String = "") {



    /**
     * Fills the receiver in place and returns it; a missing key or a value of the wrong type
     * leaves the field's current value, such as the empty-string default.
     */
    fun getObjectFromDictonary(dict : Map<String,Any?>): CBBlobObject {
        dict["content_type"].let{ content_type = it as? String ?: return@let }
        dict["digest"].let{ digest = it as? String ?: return@let }
        fromAnyToLong(dict["length"])?.let{ length = it }
        dict["type"].let{ type = it as? String ?: return@let }
        dict["attachmentID"].let{ attachmentID = it as? String ?: return@let }

        return this
    }

    fun getHashMapFromObject(model : CBBlobObject) : HashMap<String, Any>{
        var dict = HashMap<String,Any>()
        dict["content_type"] = model.content_type
        dict["digest"] = model.digest
        dict["length"] = model.length
        dict["type"] = model.type
        dict["attachmentID"] = model.attachmentID

        return dict
    }
}
