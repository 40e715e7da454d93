/*
 * Carries the settings for one payment request: gateway, original transaction ID, tendered, tip
 * and surcharge amounts, screen action, pay type and an optional Android Context. The defaults
 * describe a credit-card sale with surcharge applied and tender type 1. noTip is an alias that
 * reads and writes isNoTip.
 */
package com.torsabex.quanticpos.model.datamodels

import android.content.Context

import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPSaleScreenAction

import java.util.HashMap

class MPPayModel {
    var type:MPPaymentGateway = MPPaymentGateway.NONE
    var applySurcharge:Boolean = true
    var origTransID:String = ""
    var tenderType:Int = 1
    var userTendered:Double = 0.0
    var tipAmount:Double = 0.0
    var tipSurcharge:Double = 0.0
    var currentAction:MPSaleScreenAction = MPSaleScreenAction.SALE
    var payType:MPOrderPayType = MPOrderPayType.CREDIT_CARD
    var ctx:Context? = null
    var disableManual:Boolean = false
    var surcharge = 0.0
    var isDebitSelected = false
    var isNoTip = false
    var noTip: Boolean
        @JvmName("noTipValue") get() = isNoTip
        @JvmName("setNoTipValue") set(value) { isNoTip = value }
    var customField:HashMap<String,Any>? = null
}
