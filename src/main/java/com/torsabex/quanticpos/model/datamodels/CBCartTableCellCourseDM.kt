/*
 * A mutable holder for one course row with its items, fired and fire-button flags, kitchen fire
 * time, sort order, resend status and creation times. Each one starts empty, false, zero or null.
 */
package com.torsabex.quanticpos.model.datamodels

import java.util.ArrayList

class CBCartTableCellCourseDM
{
    var courseID : String
    var courseName : String

    // This starts as null rather than an empty list, so readers must null-check it before
    // iterating.
    var aryItems: ArrayList<CBCartTableCellItemDM>?
    var isAllFired : Boolean
    var showFireButton : Boolean
    var kitchenFireTime : Double
    var sortingOrder : Int
    var resendStatus : Int

    var firstCreated : Double
    var lastCreated : Double

    init {
        courseID    = ""
        courseName  = ""
        isAllFired  = false
        showFireButton = false
        sortingOrder = 0
        aryItems    = null
        resendStatus = 0

        kitchenFireTime = 0.0

        firstCreated   = 0.0
        lastCreated   = 0.0
    }

}
