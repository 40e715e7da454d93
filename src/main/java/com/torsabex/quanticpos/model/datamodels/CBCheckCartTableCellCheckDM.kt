/*
 * Same shape as the cart check model, but its course list holds CBCheckCartTableCellCourseDM rows.
 */
package com.torsabex.quanticpos.model.datamodels

import java.util.ArrayList

class CBCheckCartTableCellCheckDM {
    var checkID : String
    var checkName : String
    var aryCourses: ArrayList<CBCheckCartTableCellCourseDM>?

    init {
        // The list is null, not empty, until courses are assigned.
        aryCourses  = null
        checkID     = ""
        checkName   = ""
    }
}
