/*
 * Describes one entry on the payment-options screen: option type, icon, label text, identifier,
 * selection state and ordering fields. The selected property aliases isSelected. iconTextSize
 * holds a dimension resource ID rather than a size, and userDefined optionally links a
 * user-defined payment record.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPPaymentScreenOption
import com.torsabex.quanticpos.model.cbmodels.CBUserDefinedPayment

class MPPayOptionDM {
    var type:MPPaymentScreenOption = MPPaymentScreenOption.NONE
    var icon:String = ""
    var arrowName:String = ""
    var text:String = ""
    var identifier:String = ""
    var isSelected:Boolean = false
    // The name the pay-option list sets it by.
    var selected: Boolean
        @JvmName("selectedValue") get() = isSelected
        @JvmName("selectedValueSet") set(value) { isSelected = value }
    var iconTextSize = R.dimen._12ssp
    var isCenterGravity = false
    var sortingOrder:Int = 0
    var tag:Int = 0
    var userDefined:CBUserDefinedPayment? = null
}
