/*
 * Mutable holder for one course entry in a check cart cell; every field starts false, empty, zero
 * or null until set.
 */
package com.torsabex.quanticpos.model.datamodels

import java.util.ArrayList

class CBCheckCartTableCellCourseDM
{
    var cartID                = false
    var courseID              = ""
    var courseName            = ""
    var firstCreated          = 0.0
    var lastCreated           = 0.0
    var showFireButton        = false
    var kitchenFireTime       = 0.0
    var isLatestItem          = false
    var isAllFired            = false
    var sortingOrder          = 0
    var oCartID               = false
    var resendStatus          = 0
    // Stays null until assigned, which callers must tell apart from an empty list.
    var aryItems : ArrayList<MPSingleCheckCellItemDM>? = null
}
