/*
 * Holds a report's start and end dates, as numbers and strings, with employee and role IDs.
 */
package com.torsabex.quanticpos.model

class MPReportDateViewDM {
    var startDate: Double = 0.0
    var endDate: Double = 0.0
    var startDateStr: String = ""
    var endDateStr: String = ""
    var isEmpBased:Boolean = false
    // The name the reports screen sets it by.
    var empBased: Boolean
        /**
         * Forwards to isEmpBased; both names share one flag.
         */
        @JvmName("empBasedValue") get() = isEmpBased
        @JvmName("empBasedValueSet") set(value) { isEmpBased = value }
    var empID: String = ""
    var roleID: String = ""
}
