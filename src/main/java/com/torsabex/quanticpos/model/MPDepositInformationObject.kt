/*
 * Carries an event's date-time, amount, info, note, customer ID, event type and deposit item, plus
 * an Int date-based value that is reachable through both a method pair and a property.
 */
package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.model.cbmodels.CBEventType
import com.torsabex.quanticpos.model.cbmodels.CBItem

class MPDepositInformationObject {

    var eventDateTime   : Double     = 0.0
    var amount          : Double     = 0.0
    var eventInfo       : String     = ""
    var eventNote       : String     = ""
    var customerID      : String     = ""
    private var isDateBased: Int = 0
    var eventType: CBEventType? = null
    var depositItem: CBItem? = null

    fun isDateBased(): Int {
        return isDateBased
    }

    fun setDateBased(isDateBased: Int) {
        this.isDateBased = isDateBased
    }

    // The property form some callers set it by.
    var dateBased: Int
        /**
         * JvmName renames both accessors because the default setter name setDateBased(Int) would
         * clash with the method above.
         */
        @JvmName("dateBasedValue") get() = isDateBased
        @JvmName("dateBasedValueSet") set(value) { isDateBased = value }

}
