/*
 * Converts an SSO authentication record between this data class and a string-keyed map. Every
 * property is nullable. Only docType starts with a value, CBModelObjects.CB_DocType_SSOAuth.
 * getObjectFromDictonary reads a map into the receiver. getHashMapFromObject does the reverse for
 * the model it is passed. Both use the same key names, and each nested socketCred, appAuth and
 * location entry is handed to its own class's converter.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.model.CBModelObjects

// MARK: - CBSSOAuth
data class CBSSOAuth(
    var apiKey: String? = null,
    var appType: String? = null,
    var bucketName: String? = null,
    var codeGeneratedAt: Double? = null,
    var docType: String? = CBModelObjects.CB_DocType_SSOAuth,
    var emailID: String? = null,
    var enableVerification: Int? = null,
    var env: String? = null,
    var expDate: Double? = null,
    var isDeleted: Int? = null,
    var lock: Int? = null,
    var password: String? = null,
    var portalURL: String? = null,
    var registrationCode: String? = null,
    var fcmServerKey: String? = null,
    var retryCount: Int? = null,
    var retryLimit: Int? = null,
    var socketCred: CBSocketCred? = null,
    var secretIDList: ArrayList<String>? = null,
    var ssoAuthID: String? = null,
    var status: Int? = null,
    var bypassSyncing: Int? = null,
    var isMigrated: Int? = null,
    var syncURL: String? = null,
    var localSyncURL: String? = null,
    var userType: String? = null,
    var username: String? = null,
    var posApiURL: String? = null,
    var customPortalURL: String? = null,
    var servicesURL: String? = null,
    var appAuth: CBAppAuth? = null,
    var commonChannel: String? = null,
    var datetime: String? = null,
    var commonAccount: String? = null,
    var shaKey: String? = null,
    var commonDocList: ArrayList<String>? = null,
    var portalVersion: String? = null,
    var locationList: ArrayList<CBSSOLocation>? = null,
    var ssoFrequency: Int? = null,
    var nodeSSOURL: String? = null,
    var nodeApiURL: String? = null,
    var bridgeURL: String? = null,
    var nodeCURL: String? = null,
    var expiredText: String? = null
){
    // Fills the receiver in place and returns it, so a call such as
    // CBSSOAuth().getObjectFromDictonary(map) yields the filled object. A field is overwritten
    // only when its key gives a value of the expected kind. A missing, null or wrongly typed entry
    // leaves the field as it was, so calling this on an existing object merges the map into it
    // rather than resetting it.
    fun getObjectFromDictonary(dict:Map<String,Any>): CBSSOAuth {
        if (dict["apiKey"] as? String != null ){ this.apiKey = dict["apiKey"] as String }
        if (dict["appType"] as? String != null ){ this.appType = dict["appType"]  as String}
        if (dict["bucketName"] as? String != null ){ this.bucketName = dict["bucketName"] as String }
        // Numeric fields go through fromAnyToDouble or fromAnyToInt instead of a direct cast. The
        // helper is called once for the test and again for the assignment. The field changes only
        // when the helper returns non-null.
        if (fromAnyToDouble(dict["codeGeneratedAt"]) != null ){ this.codeGeneratedAt = fromAnyToDouble(dict["codeGeneratedAt"]) }
        if (dict["emailID"] as? String != null ){ this.emailID = dict["emailID"]  as String}
        if (dict["docType"] as? String != null ){ this.docType = dict["docType"] as String }
        if (fromAnyToInt(dict["enableVerification"])  != null ){ this.enableVerification = fromAnyToInt(dict["enableVerification"]) }
        if (dict["env"] as? String != null ){ this.env = dict["env"] as String }
        if (fromAnyToDouble(dict["expDate"]) != null ){ this.expDate = fromAnyToDouble(dict["expDate"]) }
        if (fromAnyToInt(dict["isDeleted"])  != null ){ this.isDeleted = fromAnyToInt(dict["isDeleted"]) }
        if (fromAnyToInt(dict["lock"])  != null ){ this.lock = fromAnyToInt(dict["lock"]) }
        if (dict["password"] as? String != null ){ this.password = dict["password"] as String }
        if (dict["portalURL"] as? String != null ){ this.portalURL = dict["portalURL"] as String }
        if (dict["registrationCode"] as? String != null ){ this.registrationCode = dict["registrationCode"]  as String}
        if (dict["fcmServerKey"] as? String != null ){ this.fcmServerKey = dict["fcmServerKey"]  as String}
        if (fromAnyToInt(dict["retryCount"]) != null ){ this.retryCount = fromAnyToInt(dict["retryCount"]) }
        if (fromAnyToInt(dict["retryLimit"]) != null ){ this.retryLimit = fromAnyToInt(dict["retryLimit"]) }
        // Because of type erasure, `as? ArrayList<String>` only checks that the value is an
        // ArrayList. Its elements are not checked as Strings here, and the list object from the
        // map is stored by reference.
        if (dict["secretIDList"] as? ArrayList<String> != null ){ this.secretIDList = dict["secretIDList"] as? ArrayList<String> }
        if (dict["ssoAuthID"] as? String != null ){ this.ssoAuthID = dict["ssoAuthID"] as String }
        if (fromAnyToInt(dict["status"]) != null ){ this.status = fromAnyToInt(dict["status"]) }
        if (fromAnyToInt(dict["bypassSyncing"]) != null ){ this.bypassSyncing = fromAnyToInt(dict["bypassSyncing"]) }
        if (fromAnyToInt(dict["isMigrated"]) != null ){ this.isMigrated = fromAnyToInt(dict["isMigrated"]) }
        if (fromAnyToInt(dict["ssoFrequency"]) != null ){ this.ssoFrequency = fromAnyToInt(dict["ssoFrequency"]) }
        if (dict["ssoAuthID"] as? String != null ){ this.ssoAuthID = dict["ssoAuthID"] as String }
        if (dict["syncURL"] as? String != null ){ this.syncURL = dict["syncURL"]  as String}
        if (dict["localSyncURL"] as? String != null ){ this.localSyncURL = dict["localSyncURL"]  as String}
        if (dict["userType"] as? String != null ){ this.userType = dict["userType"]  as String}
        if ( dict["username"] as? String != null ){ this.username = dict["username"]  as String}
        if ( dict["servicesURL"] as? String != null ){ this.servicesURL = dict["servicesURL"]   as String}
        if ( dict["posApiURL"] as? String != null ){ this.posApiURL = dict["posApiURL"]  as String}
        if ( dict["customPortalURL"] as? String != null ){ this.customPortalURL = dict["customPortalURL"]  as String}
        if ( dict["portalVersion"] as? String != null ){ this.portalVersion = dict["portalVersion"]  as String}
        if (dict["nodeSSOURL"] as? String != null ){ this.nodeSSOURL = dict["nodeSSOURL"] as String }
        if (dict["nodeApiURL"] as? String != null ){ this.nodeApiURL = dict["nodeApiURL"] as String }
        if (dict["bridgeURL"] as? String != null ){ this.bridgeURL = dict["bridgeURL"] as String }
        if (dict["nodeCURL"] as? String != null ){ this.nodeCURL = dict["nodeCURL"] as String }
        if (dict["expiredText"] as? String != null ){  this.expiredText = dict["expiredText"] as String }
        // A map under socketCred is parsed into a new CBSocketCred, so any earlier socketCred is
        // replaced as a whole, not merged field by field. Like the list cast, the Map<String,Any>
        // cast checks only that the value is a Map.
        if (dict["socketCred"] as? Map<String,Any> != null ){
            val dict = dict["socketCred"] as Map<String,Any>
            this.socketCred = CBSocketCred().getObjectFromDictionary(dict = dict)
        }
        // appAuth follows the same pattern: a fresh CBAppAuth is built from the nested map and
        // replaces the old value.
        if (dict["appAuth"] as? Map<String,Any> != null ){
            val dict = dict["appAuth"] as Map<String,Any>
            this.appAuth = CBAppAuth().getObjectFromDictionary(dict = dict)
        }
        if (dict["commonChannel"] as? String != null ){ this.commonChannel = dict["commonChannel"] as String}
        if ( dict["datetime"] as? String != null ){ this.datetime = dict["datetime"] as? String }
        if (dict["commonAccount"] as? String != null ){ this.commonAccount = dict["commonAccount"] as String}
        if (dict["shaKey"] as? String != null ){ this.shaKey = dict["shaKey"] as String}
        if (dict["commonDocList"] as? ArrayList<String> != null ){ this.commonDocList = dict["commonDocList"] as ArrayList<String> }
        // When the key holds an ArrayList, locationList is rebuilt from scratch, and the previous
        // entries are dropped. Two map elements give two CBSSOLocation objects in the same order.
        // An empty list gives an empty, non-null locationList.
        if (dict["locationList"] as? ArrayList<Any> != null){
            this.locationList = arrayListOf()
            val list = (dict["locationList"] as ArrayList<Any>)
            list.forEach {
                // Each element must be a Map. Any other element makes this cast throw a
                // ClassCastException, which ends parsing with the fields before locationList
                // already set.
                val dict = it as Map<String,Any>
                if (locationList != null){
                    this.locationList?.add(CBSSOLocation().getObjectFromDictionary(dict = dict))
                }
            }
        }
        return this
    }

    // Serializes the model argument, not the receiver. Every property gets a key, so a null
    // property still appears as a key mapped to null. Plain values and the two string lists go
    // into the map as they are. Nested objects become nested HashMaps.
    fun getHashMapFromObject(model: CBSSOAuth): java.util.HashMap<String, Any?> {
        val dict = HashMap<String,Any?>()
        dict["apiKey"] = model.apiKey
        dict["appType"] = model.appType
        dict["bucketName"] = model.bucketName
        dict["codeGeneratedAt"] = model.codeGeneratedAt
        dict["emailID"] = model.emailID
        dict["docType"] = model.docType
        dict["enableVerification"] = model.enableVerification
        dict["env"] = model.env
        dict["expDate"] = model.expDate
        dict["isDeleted"] = model.isDeleted
        dict["lock"] = model.lock
        dict["password"] = model.password
        dict["portalURL"] = model.portalURL
        dict["registrationCode"] = model.registrationCode
        dict["retryCount"] = model.retryCount
        dict["retryLimit"] = model.retryLimit
        dict["secretIDList"] = model.secretIDList
        dict["ssoAuthID"] = model.ssoAuthID
        dict["syncURL"] = model.syncURL
        dict["localSyncURL"] = model.localSyncURL
        dict["userType"] = model.userType
        dict["username"] = model.username
        dict["servicesURL"] = model.servicesURL
        dict["posApiURL"] = model.posApiURL
        dict["customPortalURL"] = model.customPortalURL
        dict["portalVersion"] = model.portalVersion
        // The nested credential is turned into its own map, so the result holds only maps, lists
        // and plain values. The else branch still writes the key, with null.
        if(model.socketCred != null){
            dict["socketCred"] = CBSocketCred().getHashMapFromObject(model.socketCred!!)
        }else{
            dict["socketCred"] = null
        }
        // When appAuth is set, it is converted through CBAppAuth. When it is null, the null
        // property itself is stored, which has the same effect as writing null.
        if( model.appAuth != null )   {
            dict["appAuth"] = CBAppAuth().getHashMapFromObject(model.appAuth!!)
        }else {
            dict["appAuth"] = model.appAuth

        }
        dict["fcmServerKey"] = model.fcmServerKey
        dict["isMigrated"] = model.isMigrated
        dict["ssoFrequency"] = model.ssoFrequency
        dict["commonDocList"] = model.commonDocList
        dict["commonChannel"] = model.commonChannel
        dict["commonAccount"] = model.commonAccount
        dict["bypassSyncing"] = model.bypassSyncing
        dict["datetime"] = model.datetime
        dict["status"] = model.status
        dict["shaKey"] = model.shaKey
        dict["nodeSSOURL"] = model.nodeSSOURL
        dict["nodeCURL"] = model.nodeCURL
        dict["nodeApiURL"] = model.nodeApiURL
        dict["bridgeURL"] = model.bridgeURL
        dict["expiredText"] = model.expiredText
        // Each location is converted through CBSSOLocation in list order into a new list of maps.
        // An empty locationList gives an empty list, and a null locationList gives a null entry.
        if(model.locationList != null){
            val list = arrayListOf<HashMap<String,Any?>>()
            model.locationList!!.forEach {
                list.add(CBSSOLocation().getHashMapFromObject(it))
            }
            dict["locationList"] = list
        }else{
            dict["locationList"] = null
        }
        // Because the keys match those read by getObjectFromDictonary, this map can be passed back
        // to that method. Whether numbers come back unchanged depends on fromAnyToInt and
        // fromAnyToDouble.
        return dict
    }
}
