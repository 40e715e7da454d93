/*
 * Carries one integration request: the action to perform plus the optional cash drawer, location,
 * clock-in/out, transaction and amount data it uses. Every field except action is nullable and
 * starts null; action starts as NONE.
 */
package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.helpers.MPIntegrationAction
import com.torsabex.quanticpos.model.cbmodels.CBAddress
import com.torsabex.quanticpos.model.cbmodels.CBClockInOut
import com.torsabex.quanticpos.model.cbmodels.CBLocation

class MPIntegrationModel {
    var action : MPIntegrationAction = MPIntegrationAction.NONE
    var drawerReason : String ?= null
    var drawerReasonDescription : String ?= null
    var cashDrawerName : String ?= null
    var cashDrawerID : String ?= null
    var locAddress : CBAddress ?= null
    var locObject : CBLocation ?= null
    var timeManagement : CBClockInOut ?= null
    var transObject : MPTransactionObject ?= null
    var transactionAmount : Double ?= null

    // Call forms some callers use for the fields above.
    @JvmName("setActionValue") fun setAction(value: MPIntegrationAction) { action = value }
    @JvmName("setDrawerReasonValue") fun setDrawerReason(value: String?) { drawerReason = value }
    @JvmName("setDrawerReasonDescriptionValue") fun setDrawerReasonDescription(value: String?) { drawerReasonDescription = value }
    @JvmName("setCashDrawerNameValue") fun setCashDrawerName(value: String?) { cashDrawerName = value }
    @JvmName("setCashDrawerIDValue") fun setCashDrawerID(value: String?) { cashDrawerID = value }
}
