/*
 * Groups a course ID and name with its item list, null until assigned.
 */
package com.torsabex.quanticpos.model.datamodels

import java.util.ArrayList

class MPSingleCheckCellCourseDM {
    var courseID = ""
    var courseName = ""
    var aryItems: ArrayList<MPSingleCheckCellItemDM>? = null
    var viewType: Int = 0
}
