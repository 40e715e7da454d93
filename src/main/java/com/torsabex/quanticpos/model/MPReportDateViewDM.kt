package com.torsabex.quanticpos.model

/**
 * Start and end are kept both as numbers and as display strings.
 */
class MPReportDateViewDM {
    var startDate: Double = 0.0
    var endDate: Double = 0.0
    var startDateStr: String = ""
    var endDateStr: String = ""
    var isEmpBased:Boolean = false
    var empID: String = ""
    var roleID: String = ""
}
