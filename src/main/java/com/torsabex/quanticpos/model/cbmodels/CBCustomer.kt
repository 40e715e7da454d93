/*
 * A customer record that round-trips through a string-keyed map. getObjectFromDictonary copies
 * recognised keys from a map into the receiver and builds the price and reward entries through
 * their own getObjectFromDictonary. getHashMapFromObject goes the other way, writing every field
 * of the model it is given into a fresh map and turning nested entries back into maps. The two
 * methods use the same key names, so a map produced by one can be read back by the other. Two
 * accessors expose creditLimit and isCreditActive under extra JVM names.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * Every property is a mutable var with a default, so CBCustomer() is a valid empty record.
 * commChannel's default calls MPSSOManager each time an instance is built without that argument.
 * Flags such as status, notVerified and isPurged are stored as Int rather than Boolean.
 */
data class CBCustomer(
    var addressList: ArrayList<String> = ArrayList(),
    var alternamePhone: String = "",
    var createdBy: String = "",
    var customerID: String = "",
    var dateCreated: Double? = 0.0,
    var dateModified: Double? = 0.0,
    var email1: String = "",
    var email2: String = "",
    var firstName: String = "",
    var homePhone: String = "",
    var lastName: String = "",
    var locationList: ArrayList<String> = ArrayList(),
    var loyaltyID: String = "",
    var mobilePhone: String = "",
    var modifiedBy: String = "",
    var status: Int = 1,
    var notVerified: Int = 0,
    var docType: String =  CBModelObjects.CB_DocType_Customer,
    var commChannel: String = MPSSOManager.getCommChannelForDocType(CBModelObjects.CB_DocType_Customer),
    var isPurged: Int = 0,
    var workPhone: String = "",
    var dlInfo: String? = null,
    var appType:  String? = null,
    var isTaxExempt: Int? = null,
    var disableLoyalty: Int? = null,
    var taxExemptEmpID: String? = null,
    var rewardNumber: String? = null,
    var loyaltyPoints: Double? = null,
    var totalSpent: Double? = null,
    var previousOrderID: String? = null,
    var priceListID: ArrayList<String>? = null,
    var priceListExcludedItem: ArrayList<CBCustomerPrice>? = null,
    var priceListIncludedItem: ArrayList<CBCustomerPrice>? = null,
    var companyName: String? = null,
    var saleRepID: String? = null,
    var saleRepName: String? = null,
    var tinNumber: String? = null,
    var waiverAcceptedCE: String = "",
    var signatureCE: String = "",
    var parentCustomerID: String = "",
    var dob: String = "",
    var relationToParent: String = "",
    var textMessagesAllowed: String = "",
    var isCreditActive: Int? = null,
    var defaultCard: String? = null,
    var creditLimit: Double? = null,
    var redeemedCredit: Double? = null,
    var membershipNum: String? = null,
    var rewardList: ArrayList<CBCustomerReward>? = null,
    var taxExemptList: ArrayList<String>? = null,
    var customerGroupList: ArrayList<String>? = null,
    var extraData: HashMap<String, Any>? = null
) {
    // The call form some screens read creditLimit by.
    @JvmName("creditLimitValue")
    fun getCreditLimit(): Double? = creditLimit

    /** isCreditActive under the name the payment helpers use. */
    var creditActive: Int?
        @JvmName("creditActiveValue") get() = isCreditActive
        // The JVM setter of a property named isCreditActive is already setCreditActive, so this
        // setter needs its own JVM name to avoid a signature clash. The getter is renamed too, so
        // both accessors follow the same naming.
        @JvmName("setCreditActiveValue") set(value) { isCreditActive = value }


    // Fills the receiver in place and returns it. A key that is missing, null or of the wrong type
    // leaves the current value of its field untouched, so a partial map only overwrites the fields
    // it carries. String and list fields use a safe cast, which checks only the outer type. List
    // elements are not checked, and a List that is not an ArrayList is skipped. Lists are stored
    // by reference, not copied.
    fun getObjectFromDictonary(dict: Map<String, Any?>): CBCustomer {
        dict["addressList"]?.let { it as? ArrayList<String> }?.let { this.addressList = it }
        dict["alternamePhone"]?.let { it as? String }?.let { this.alternamePhone = it }
        dict["createdBy"]?.let { it as? String }?.let { this.createdBy = it }
        dict["customerID"]?.let { it as? String }?.let { this.customerID = it }
        // Numeric fields go through fromAnyToDouble or fromAnyToInt instead of a cast. A null
        // result from the helper leaves the field unchanged.
        dict["dateCreated"].fromAnyToDouble()?.let { this.dateCreated = it }
        dict["dateModified"].fromAnyToDouble()?.let { this.dateModified = it }
        dict["email1"]?.let { it as? String }?.let { this.email1 = it }
        dict["email2"]?.let { it as? String }?.let { this.email2 = it }
        dict["firstName"]?.let { it as? String }?.let { this.firstName = it }
        dict["dlInfo"]?.let { it as? String }?.let { this.dlInfo = it }
        dict["homePhone"]?.let { it as? String }?.let { this.homePhone = it }
        dict["lastName"]?.let { it as? String }?.let { this.lastName = it }
        dict["locationList"]?.let { it as? ArrayList<String> }?.let { this.locationList = it }
        dict["loyaltyID"]?.let { it as? String }?.let { this.loyaltyID = it }
        dict["commChannel"]?.let { it as? String }?.let { this.commChannel = it }
        dict["mobilePhone"]?.let { it as? String }?.let { this.mobilePhone = it }
        dict["modifiedBy"]?.let { it as? String }?.let { this.modifiedBy = it }
        dict["status"].fromAnyToInt()?.let { this.status = it }
        dict["notVerified"].fromAnyToInt()?.let { this.notVerified = it }
        dict["docType"]?.let { it as? String }?.let { this.docType = it }
        dict["isPurged"].fromAnyToInt()?.let { this.isPurged = it }
        dict["isCreditActive"].fromAnyToInt()?.let { this.isCreditActive = it }
        dict["workPhone"]?.let { it as? String }?.let { this.workPhone = it }
        dict["isTaxExempt"].fromAnyToInt()?.let { this.isTaxExempt = it }
        dict["disableLoyalty"].fromAnyToInt()?.let { this.disableLoyalty = it }
        dict["taxExemptEmpID"]?.let { it as? String }?.let { this.taxExemptEmpID = it }
        dict["rewardNumber"]?.let { it as? String }?.let { this.rewardNumber = it }
        dict["loyaltyPoints"].fromAnyToDouble()?.let { this.loyaltyPoints = it }
        dict["totalSpent"].fromAnyToDouble()?.let { this.totalSpent = it }
        dict["previousOrderID"]?.let { it as? String }?.let { this.previousOrderID = it }
        dict["appType"]?.let { it as? String }?.let { this.appType = it }
        dict["priceListID"]?.let { it as? ArrayList<String> }?.let { this.priceListID = it }
        dict["taxExemptList"]?.let { it as? ArrayList<String> }?.let { this.taxExemptList = it }
        dict["customerGroupList"]?.let { it as? ArrayList<String> }?.let { this.customerGroupList = it }

        // Any ArrayList under this key replaces the previous list entirely, with each element
        // parsed into a new CBCustomerPrice. An empty input list gives an empty list here, not
        // null. priceListIncludedItem below follows the same rule.
        dict["priceListExcludedItem"]?.let { it as? ArrayList<Map<String, Any?>> }?.let {
            this.priceListExcludedItem = arrayListOf()
            for (item in it) {
                this.priceListExcludedItem?.add(CBCustomerPrice().getObjectFromDictonary(item))
            }
        }

        dict["priceListIncludedItem"]?.let { it as? ArrayList<Map<String, Any?>> }?.let {
            this.priceListIncludedItem = arrayListOf()
            for (item in it) {
                this.priceListIncludedItem?.add(CBCustomerPrice().getObjectFromDictonary(item))
            }
        }

        // Parsed like the price lists, except that an empty result is turned into null just below.
        dict["rewardList"]?.let { it as? ArrayList<Map<String, Any?>> }?.let {
            this.rewardList = arrayListOf()
            for (item in it) {
                this.rewardList?.add(CBCustomerReward().getObjectFromDictonary(item))
            }
            // With rewardList = [] in the map, the loop adds nothing, isNullOrEmpty is true and
            // the field becomes null. An absent key instead keeps whatever rewardList held before.
            if(this.rewardList.isNullOrEmpty()){
                this.rewardList = null
            }
        }

        dict["companyName"]?.let { it as? String }?.let { this.companyName = it }
        dict["membershipNum"]?.let { it as? String }?.let { this.membershipNum = it }
        dict["saleRepID"]?.let { it as? String }?.let { this.saleRepID = it }
        dict["saleRepName"]?.let { it as? String }?.let { this.saleRepName = it }
        dict["tinNumber"]?.let { it as? String }?.let { this.tinNumber = it }
        dict["waiverAcceptedCE"]?.let { it as? String }?.let { this.waiverAcceptedCE = it }
        dict["signatureCE"]?.let { it as? String }?.let { this.signatureCE = it }
        dict["parentCustomerID"]?.let { it as? String }?.let { this.parentCustomerID = it }
        dict["dob"]?.let { it as? String }?.let { this.dob = it }
        dict["relationToParent"]?.let { it as? String }?.let { this.relationToParent = it }
        dict["textMessagesAllowed"]?.let { it as? String }?.let { this.textMessagesAllowed = it }
        dict["defaultCard"]?.let { it as? String }?.let { this.defaultCard = it }
        dict["creditLimit"].fromAnyToDouble()?.let { this.creditLimit = it }
        dict["redeemedCredit"].fromAnyToDouble()?.let { this.redeemedCredit = it }

        // HashMap(it) copies the entries into a new map, so adding or removing keys in the source
        // map later does not change extraData. The values themselves are shared.
        dict["extraData"]?.let { it as? Map<String, Any> }?.let {
            this.extraData = HashMap(it)
        }
        // Returning the receiver lets a caller write CBCustomer().getObjectFromDictonary(map) as a
        // single expression.
        return this
    }

    // Reads only from the model parameter; the receiver's own fields are not used. Every key is
    // written even when its value is null, so the result always holds the full key set that
    // getObjectFromDictonary looks for.
    fun getHashMapFromObject(model: CBCustomer): HashMap<String, Any?> {

        val dictionary = hashMapOf<String, Any?>()
        // List fields such as addressList, locationList and priceListID are put in by reference.
        // Changing those lists through the map also changes the model.
        dictionary["addressList"] = model.addressList
        dictionary["alternamePhone"] = model.alternamePhone
        dictionary["createdBy"] = model.createdBy
        dictionary["customerID"] = model.customerID
        dictionary["dateCreated"] = model.dateCreated
        dictionary["dateModified"] = model.dateModified
        dictionary["email1"] = model.email1
        dictionary["email2"] = model.email2
        dictionary["firstName"] = model.firstName
        dictionary["homePhone"] = model.homePhone
        dictionary["lastName"] = model.lastName
        dictionary["locationList"] = model.locationList
        dictionary["loyaltyID"] = model.loyaltyID
        dictionary["mobilePhone"] = model.mobilePhone
        dictionary["modifiedBy"] = model.modifiedBy
        dictionary["status"] = model.status
        dictionary["notVerified"] = model.notVerified
        dictionary["docType"] = model.docType
        dictionary["isPurged"] = model.isPurged
        dictionary["workPhone"] = model.workPhone
        dictionary["isTaxExempt"] = model.isTaxExempt
        dictionary["disableLoyalty"] = model.disableLoyalty
        dictionary["taxExemptEmpID"] = model.taxExemptEmpID
        dictionary["rewardNumber"] = model.rewardNumber
        dictionary["loyaltyPoints"] = model.loyaltyPoints
        dictionary["totalSpent"] = model.totalSpent
        dictionary["previousOrderID"] = model.previousOrderID
        dictionary["priceListID"] = model.priceListID
        dictionary["taxExemptList"] = model.taxExemptList
        dictionary["customerGroupList"] = model.customerGroupList

        dictionary["companyName"] = model.companyName
        dictionary["membershipNum"] = model.membershipNum

        dictionary["saleRepID"] = model.saleRepID
        dictionary["saleRepName"] = model.saleRepName
        dictionary["tinNumber"] = model.tinNumber
        dictionary["waiverAcceptedCE"] = model.waiverAcceptedCE
        dictionary["signatureCE"] = model.signatureCE
        dictionary["parentCustomerID"] = model.parentCustomerID
        dictionary["dob"] = model.dob
        dictionary["relationToParent"] = model.relationToParent
        dictionary["textMessagesAllowed"] = model.textMessagesAllowed
        dictionary["defaultCard"] = model.defaultCard
        dictionary["creditLimit"] = model.creditLimit
        dictionary["redeemedCredit"] = model.redeemedCredit
        dictionary["commChannel"] = model.commChannel
        dictionary["dlInfo"] = model.dlInfo
        dictionary["isCreditActive"] = model.isCreditActive
        dictionary["appType"] = model.appType
        // Unlike the read path, extraData goes into the map as the same HashMap instance, without
        // a copy.
        dictionary["extraData"] = model.extraData

        // Nested lists are written as lists of maps only when they have at least one entry. A null
        // or empty list writes null under the key. For example, two excluded items give a list of
        // two maps, while zero items give null. So an empty priceListExcludedItem read in by
        // getObjectFromDictonary comes back out as null.
        if ((model.priceListExcludedItem?.size ?: 0) > 0) {
            val subData = arrayListOf<HashMap<String, Any?>>()
            model.priceListExcludedItem?.forEach {
                // A fresh CBCustomerPrice serves only as the receiver for the conversion; the item
                // itself is passed as the argument.
                subData.add(CBCustomerPrice().getHashMapFromObject(it))
            }
            dictionary["priceListExcludedItem"] = subData
        } else {
            dictionary["priceListExcludedItem"] = null
        }

        if ((model.priceListIncludedItem?.size ?: 0) > 0) {
            val subData = arrayListOf<HashMap<String, Any?>>()
            model.priceListIncludedItem?.forEach {
                subData.add(CBCustomerPrice().getHashMapFromObject(it))
            }
            dictionary["priceListIncludedItem"] = subData
        } else {
            dictionary["priceListIncludedItem"] = null
        }

        // Same rule for rewards. Because the read path already turns an empty rewardList into
        // null, both directions agree that no rewards means null.
        if ((model.rewardList?.size ?: 0) > 0) {
            val subData = arrayListOf<HashMap<String, Any?>>()
            model.rewardList?.forEach {
                subData.add(CBCustomerReward().getHashMapFromObject(it))
            }
            dictionary["rewardList"] = subData
        } else {
            dictionary["rewardList"] = null
        }
        // The caller gets a new map on each call, which it can change freely except for the shared
        // list and extraData references noted above.
        return dictionary
    }
}
