/*
 * Holds one login attempt and converts it to and from a string-keyed map. getObjectFromDictonary
 * fills this instance in place and returns it, while getHashMapFromObject builds a new map from
 * the model it is given, under the same keys.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt

data class CBLoginAttempt(
    var laID: String = "",
    var userID: String = "",
    var time: String = "",
    var ipAddress: String = "",
    var dateCreated: Double? = 0.0,
    var docType: String = "",
    var commChannel: String = "",
    var isPurged: Int = 0 ) {

    fun getObjectFromDictonary(dict : Map<String, Any?>) : CBLoginAttempt {

        // Each String field keeps its current value, its default empty string unless set earlier,
        // when the key is absent or not a String.
        dict["laID"].let { laID = it as? String ?: laID }
        dict["userID"].let { userID = it as? String ?: userID }
        dict["time"].let { time = it as? String ?: time }
        dict["ipAddress"].let { ipAddress = it as? String ?: ipAddress }
        // Numeric fields are assigned only when the helper conversion returns non-null; otherwise
        // the previous value stays.
        dict["dateCreated"].fromAnyToDouble()?.let{ dateCreated = it }
        dict["docType"].let { docType = it as? String ?: docType }
        dict["commChannel"].let { commChannel = it as? String ?: commChannel }
        dict["isPurged"].fromAnyToInt()?.let{ isPurged = it }

        return this
    }

    fun getHashMapFromObject(model : CBLoginAttempt) : HashMap<String, Any?> {
        val dict = hashMapOf<String, Any?>(
            "laID" to model.laID ,
            "userID" to model.userID,
            "time" to model.time,
            "ipAddress" to model.ipAddress,
            "dateCreated" to model.dateCreated,
            "docType" to model.docType,
            "commChannel" to model.commChannel,
            "isPurged" to model.isPurged
        )
        return dict
    }

}
