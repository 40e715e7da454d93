/*
 * Holds one check's ID, name and optional list of course rows, starting empty or null.
 */
package com.torsabex.quanticpos.model.datamodels

import java.util.ArrayList

class CBCartTableCellCheckDM {
    var checkID : String
    var checkName : String
    var aryCourses: ArrayList<CBCartTableCellCourseDM>?

    init {
        aryCourses  = null
        checkID     = ""
        checkName   = ""
    }

}
