/*
 * Holds one weekly rule with day, start and end times, priority, an amount and an operator sign,
 * and moves it between a loosely typed map and the object. Reading changes the receiving object in
 * place and returns it. Absent or unconvertible keys leave existing values. Writing copies all
 * nine fields of the given model into a new HashMap.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt

data class CBEventWeek (
        var affectModifer: Int = 0,
        var amount: Double? = 0.0,
        var amountType: String = "",
        var day: Int  = 0,
        var endTime: Int = 0,
        var operatorSign: String = "",
        var priority: Int = 0,
        var startTime: Int = 0,
        var reqQuantity: Double? = null
){
    fun getObjectFromDictonary(dict: Map<String, Any?> ): CBEventWeek{
        var ew = this
        // If "affectModifer" converts, let returns Unit, which is non-null, so the fallback is
        // skipped. For example, {"affectModifer": 2, "affectModifier": 5} sets 2, while
        // {"affectModifier": 5} sets 5.
        dict["affectModifer"].fromAnyToInt()?.let { newValue -> ew.affectModifer = newValue } ?: dict["affectModifier"].fromAnyToInt()?.let { newValue -> ew.affectModifer = newValue }
        dict["amount"].fromAnyToDouble()?.let { newValue -> ew.amount = newValue }
        // reqQuantity starts as null and stays null unless this key converts.
        dict["reqQuantity"].fromAnyToDouble()?.let { newValue -> ew.reqQuantity = newValue }
        (dict["amountType"] as? String)?.let { newValue -> ew.amountType = newValue }
        dict["day"].fromAnyToInt()?.let { newValue -> ew.day = newValue }
        dict["endTime"].fromAnyToInt()?.let { newValue -> ew.endTime = newValue }
        (dict["operatorSign"] as? String)?.let { newValue -> ew.operatorSign = newValue }
        dict["priority"].fromAnyToInt()?.let { newValue -> ew.priority = newValue }
        dict["startTime"].fromAnyToInt()?.let { newValue -> ew.startTime = newValue }
        return ew
    }
    //gets hashmap from object
    fun getHashMapFromObject(model: CBEventWeek): HashMap<String, Any?> {
        var ew = HashMap<String, Any?>()
        // The output always uses the "affectModifer" key, even when the value was read from
        // "affectModifier".
        ew["affectModifer"] = model.affectModifer
        ew["amount"] = model.amount
        ew["amountType"] = model.amountType
        ew["day"] = model.day
        ew["endTime"] = model.endTime
        ew["operatorSign"] = model.operatorSign
        ew["priority"] = model.priority
        ew["startTime"] = model.startTime
        // The map may hold null when no quantity was set.
        ew["reqQuantity"] = model.reqQuantity
        return ew
    }

}
