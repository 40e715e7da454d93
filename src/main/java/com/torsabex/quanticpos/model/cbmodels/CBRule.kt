/*
 * CBRule holds one event rule document: its active dates, priority, repeat flag, weekday schedule
 * and excluded customers and customer groups. getObjectFromDictonary overwrites fields of this
 * instance from a map and returns the same instance, so calling it on a fresh CBRule gives
 * defaults for any key that is absent or has the wrong type. getHashMapFromObject builds a new map
 * from the rule passed in. Both directions hand each weekDays entry to CBEventWeek's own
 * converters.
 */
package com.torsabex.quanticpos.model.cbmodels

import androidx.annotation.Keep
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

/**
 * The commChannel default is read from MPLocationManager each time a CBRule is built without one,
 * so two rules built at different times can get different channels.
 */
@Keep
data class CBRule(
    var commChannel: String = MPLocationManager.commChannel,
    var isPurged : Int = 0,
    var dateCreated : Double? = 0.0,
    var dateModified : Double? = 0.0,
    var createdBy : String = "",
    var modifiedBy : String = "",
    var docType: String = CBModelObjects.CB_DocType_EventRule,
    var endDate: Double? = 0.0,
    var eventRuleID: String = "",
    var locationID: String = "",
    var priority: Int = 0,
    var shouldRepeat: Int = 0,
    var ruleName: String = "",
    var startDate: Double? = 0.0,
    var status: Int = 1,
    var ruleType: String? = null,
    var applyType: String? = null,
    var promotionType: String? = null,
    var weekDays: ArrayList<CBEventWeek>? = null,
    // Customer filtering
    var exCustomers: ArrayList<String>? = null,     // Excluded customer IDs
    var exCustGroups: ArrayList<String>? = null     // Excluded customer group IDs
) {
    /**
     * Fills this rule from a document map and returns it
     */
    fun getObjectFromDictonary(dict: Map<String, Any>): CBRule {
        // Alias for the receiver: fields are mutated in place, not copied into a new object.
        val rule = this

        // When the helper yields null, the let block is skipped and the field keeps its current
        // value.
        fromAnyToInt(dict["isPurged"])?.let{rule.isPurged = it}
        fromAnyToDouble(dict["dateCreated"])?.let {rule.dateCreated = it }
        fromAnyToDouble(dict["dateModified"])?.let{rule.dateModified = it}
        (dict["createdBy"] as? String)?.let{rule.createdBy = it}
        (dict["modifiedBy"] as? String)?.let{rule.modifiedBy = it}
        (dict["commChannel"] as? String)?.let{rule.commChannel = it}

        (dict["docType"] as? String)?.let{rule.docType = it}
        fromAnyToDouble(dict["endDate"])?.let {rule.endDate = it}
        (dict["eventRuleID"] as? String)?.let {rule.eventRuleID = it}
        (dict["locationID"] as? String)?.let {rule.locationID = it}
        fromAnyToInt(dict["priority"])?.let { rule.priority = it}
        fromAnyToInt(dict["shouldRepeat"])?.let { rule.shouldRepeat = it }
        (dict["ruleName"] as? String)?.let {rule.ruleName = it}
        (dict["ruleType"] as? String)?.let { rule.ruleType = it }
        (dict["applyType"] as? String)?.let { rule.applyType = it }
        (dict["promotionType"] as? String)?.let { rule.promotionType = it }
        fromAnyToDouble(dict["startDate"])?.let {rule.startDate = it}
        fromAnyToInt(dict["status"])?.let { rule.status = it }
        (dict["weekDays"] as? ArrayList<*>)?.let {
            // Any list under weekDays, even an empty one, replaces the field with a new list, so
            // an empty source gives an empty list, not null.
            rule.weekDays = ArrayList()
            for (item in it) {
                // Every element must be a map; the unchecked cast throws on anything else.
                val dict1 = item as Map<String, Any>
                rule.weekDays?.add(CBEventWeek().getObjectFromDictonary(dict1))
            }
        }

        // Extract customer filtering arrays
        (dict["exCustomers"] as? ArrayList<String>)?.let{
            // The list from the map is stored by reference, so later edits to either one show in
            // both.
            rule.exCustomers = it
        }
        (dict["exCustGroups"] as? ArrayList<String>)?.let{
            rule.exCustGroups = it
        }

        return rule
    }

    /**
     * Convert CBRule object to HashMap
     */
    fun getHashMapFromObject(model: CBRule): HashMap<String, Any?> {
        // Reads only from model, never from the receiver's own fields.
        val dict = HashMap<String, Any?>()

        dict["isPurged"] = model.isPurged
        dict["dateCreated"] = model.dateCreated
        dict["dateModified"] = model.dateModified
        dict["createdBy"] = model.createdBy
        dict["modifiedBy"] = model.modifiedBy
        dict["docType"] = model.docType
        dict["endDate"] = model.endDate
        dict["eventRuleID"] = model.eventRuleID
        dict["locationID"] = model.locationID
        dict["priority"] = model.priority
        dict["shouldRepeat"] = model.shouldRepeat
        dict["ruleName"] = model.ruleName
        dict["startDate"] = model.startDate
        dict["ruleType"] = model.ruleType
        dict["status"] = model.status
        dict["applyType"] = model.applyType
        dict["promotionType"] = model.promotionType

        // Null and empty weekDays both export as null. Reading that map back leaves weekDays null,
        // so an empty list becomes null after a round trip.
        if (model.weekDays != null && model.weekDays!!.isNotEmpty()) {
            val weekDaysList: ArrayList<HashMap<String, Any?>> = ArrayList()
            for (item in model.weekDays ?: ArrayList()) {
                // A throwaway CBEventWeek is created only to call its converter on item.
                val cbEventWeek = CBEventWeek()
                weekDaysList.add(cbEventWeek.getHashMapFromObject(item))
            }
            dict["weekDays"] = weekDaysList
        }
        else {
            dict["weekDays"] = null
        }

        dict["commChannel"] = model.commChannel

        // Export customer filtering arrays
        dict["exCustomers"] = model.exCustomers
        // Null filter lists are still written, so these keys are always present in the map.
        dict["exCustGroups"] = model.exCustGroups

        return dict
    }
}
