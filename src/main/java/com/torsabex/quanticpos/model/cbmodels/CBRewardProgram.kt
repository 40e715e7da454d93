/*
 * Holds one reward program record and converts it to and from a string-keyed map.
 * getObjectFromDictonary writes map values onto an existing instance in place, so any field whose
 * key is missing or fails conversion keeps its current value, including construction defaults.
 * getHashMapFromObject reads the instance passed as its argument, not the receiver, and emits the
 * same seventeen keys that getObjectFromDictonary reads.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * commChannel's default is computed by MPSSOManager on each construction that doesn't supply one,
 * and docType defaults to the reward-program doc type constant.
 */
data class CBRewardProgram (

    var accrualRate: Double? = null,
    var accrualTarget: Double? = null,
    var commChannel: String = MPSSOManager.getCommChannelForDocType(CBModelObjects.CB_DocType_RewardProgram),
    var isPurged: Int = 0,
    var conversionRate: Double? = null,
    var createdBy: String = "",
    var dateCreated: Double? = 0.0,
    var dateModified: Double? = 0.0,
    var docType: String = CBModelObjects.CB_DocType_RewardProgram,
    var locationID: String = "",
    var modifiedBy: String = "",
    var rewardName: String = "",
    var rewardProgramID: String = "",
    var signupBonus: Double? = null,
    var expireAfter: Int? = null,
    var maxLimit: Int? = null,
    var redemptionType: String? = null,

    ) {

    // Overwrites this instance's fields with the values present in the dictionary and returns this instance.
    fun getObjectFromDictonary(dict: Map<String, Any>): CBRewardProgram {
        // Numeric fields pass through fromAnyToDouble or fromAnyToInt, and a null result leaves
        // the field unchanged, so a map entry can never reset accrualRate or the other optional
        // numbers back to null.
        dict["accrualRate"].fromAnyToDouble()?.let { accrualRate = it }
        dict["accrualTarget"].fromAnyToDouble()?.let { accrualTarget = it }
        dict["isPurged"].fromAnyToInt()?.let { isPurged = it }
        dict["expireAfter"].fromAnyToInt()?.let { expireAfter = it }
        dict["maxLimit"].fromAnyToInt()?.let { maxLimit = it }
        dict["conversionRate"].fromAnyToDouble()?.let { conversionRate = it }
        (dict["createdBy"] as? String)?.let { createdBy = it }
        // Timestamps are kept as Double; with no key present they stay at the default 0.0.
        dict["dateCreated"].fromAnyToDouble()?.let { dateCreated = it }
        dict["dateModified"].fromAnyToDouble()?.let { dateModified = it }
        (dict["docType"] as? String)?.let { docType = it }
        (dict["commChannel"] as? String)?.let { commChannel = it }
        (dict["locationID"] as? String)?.let { locationID = it }
        (dict["modifiedBy"] as? String)?.let { modifiedBy = it }
        (dict["rewardName"] as? String)?.let { rewardName = it }
        (dict["rewardProgramID"] as? String)?.let { rewardProgramID = it }
        (dict["redemptionType"] as? String)?.let { redemptionType = it }
        dict["signupBonus"].fromAnyToDouble()?.let { signupBonus = it }
        // Returning the receiver lets callers write CBRewardProgram().getObjectFromDictonary(map)
        // in one expression.
        return this
    }

    /**
     * Nullable fields are stored as null values rather than left out, so every key is present in
     * the returned map.
     */
    fun getHashMapFromObject(model: CBRewardProgram): HashMap<String, Any?> {
        var cbRewardProgramann = HashMap<String, Any?>()
        cbRewardProgramann["accrualRate"] = model.accrualRate
        cbRewardProgramann["accrualTarget"] = model.accrualTarget
        cbRewardProgramann["isPurged"] = model.isPurged
        cbRewardProgramann["conversionRate"] = model.conversionRate
        cbRewardProgramann["createdBy"] = model.createdBy
        cbRewardProgramann["dateCreated"] = model.dateCreated
        cbRewardProgramann["dateModified"] = model.dateModified
        cbRewardProgramann["docType"] = model.docType
        cbRewardProgramann["locationID"] = model.locationID
        cbRewardProgramann["modifiedBy"] = model.modifiedBy
        cbRewardProgramann["rewardName"] = model.rewardName
        cbRewardProgramann["rewardProgramID"] = model.rewardProgramID
        cbRewardProgramann["signupBonus"] = model.signupBonus
        cbRewardProgramann["commChannel"] = model.commChannel
        cbRewardProgramann["expireAfter"] = model.expireAfter
        cbRewardProgramann["maxLimit"] = model.maxLimit
        cbRewardProgramann["redemptionType"] = model.redemptionType
        return cbRewardProgramann
    }
}
