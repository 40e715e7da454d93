/*
 * Holds a credential record and converts it to and from a map with string keys.
 * getObjectFromDictonary overwrites fields of this instance in place and returns that same
 * instance. getHashMapFromObject builds a new map from the model passed to it, using the same key
 * names, so a map it produces can be read back by getObjectFromDictonary.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.model.CBModelObjects

data class CBCredInfo(

    var commChannel: String="0",
    var status: Int=0,
    var isPurged: Int = 0,
    var docType:String=CBModelObjects.CB_Cred_Info,
    var credID:String="",
    var desc:String? = null,
    var googleApiKey:String? = null,
    var fpeKey:String? = null,
    var aeskey:String? = null,
    var aesIV : String? = null,
    var ssCerts:HashMap<String, Any>? =null,
    var createdBy:String="",
    var locationid: String? = null
) {

    /**
     * A key replaces its field only when its value has the expected type. A missing or mistyped
     * entry leaves the current value, so on a default instance commChannel stays "0" if that key
     * is absent.
     */
    fun getObjectFromDictonary(dict:Map<String, Any>):CBCredInfo{
        (dict["docType"] as? String)?.let {this.docType = it}

        (dict["commChannel"] as? String)?.let {this.commChannel = it}

        (dict["credID"] as? String)?.let {this.credID = it}

        (dict["desc"] as? String)?.let {this.desc = it}

        (dict["googleApiKey"] as? String)?.let {this.googleApiKey = it}
        (dict["fpeKey"] as? String)?.let {this.fpeKey = it}
        (dict["aeskey"] as? String)?.let {this.aeskey = it}
        (dict["aesIV"] as? String)?.let {this.aesIV = it}


        (dict["createdBy"] as? String)?.let {this.createdBy = it}
        (dict["locationid"] as? String)?.let {this.locationid = it}
        // isPurged and status are converted by fromAnyToInt rather than cast, and are set only
        // when that helper returns a non-null Int.
        fromAnyToInt(dict["isPurged"])?.let {this.isPurged = it}


        (dict["ssCerts"] as? Map<String,Any>)?.let {this.ssCerts=HashMap(it)}

        fromAnyToInt(dict["status"])?.let {this.status = it}

        return this

    }

    /**
     * Reads from the model argument, not from this. Null fields are written too, so the map always
     * holds all thirteen keys.
     */
    fun getHashMapFromObject(model: CBCredInfo): HashMap<String, Any?> {
        val hashmap=HashMap<String, Any?>()

        hashmap["locationid"] = model.locationid
        hashmap["commChannel"] = model.commChannel
        hashmap["docType"] = model.docType
        hashmap["isPurged"] = model.isPurged
        hashmap["status"] = model.status
        hashmap["credID"] = model.credID
        hashmap["createdBy"] = model.createdBy
        hashmap["desc"] = model.desc
        hashmap["googleApiKey"] = model.googleApiKey
        hashmap["fpeKey"] = model.fpeKey
        hashmap["aeskey"] = model.aeskey
        hashmap["aesIV"] = model.aesIV
        // The ssCerts map goes in by reference, so the returned map and the model share it.
        hashmap["ssCerts"] = model.ssCerts

        return hashmap
    }

}
