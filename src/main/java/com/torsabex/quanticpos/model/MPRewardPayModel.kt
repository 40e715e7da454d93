package com.torsabex.quanticpos.model

import android.content.Context

class MPRewardPayModel {

    var referenceNumber:String = ""

    var orgRefNum:String = ""

    var bearerToken:String = ""

    var token:String = ""

    var expDate:String = ""

    var cardNumber:String = ""

    var amount:Double = 0.0

    /**
     * Defaults to 1, while amount starts at 0.0 and strings start empty.
     */
    var tenderType:Int = 1

    /**
     * Nullable and left null unless a caller assigns one.
     */
    var ctx: Context? = null

    var applySurcharge:Boolean = false

    var isDebitSelected: Boolean = false
    // The name the PAX authorization sets it by.
    var debitSelected: Boolean
        @JvmName("debitSelectedValue") get() = isDebitSelected
        @JvmName("debitSelectedValueSet") set(value) { isDebitSelected = value }
    /** The surcharge the card lookup reported, and whether the card's address is good to ship to. */
    var surchargeAmt: Double = 0.0
    var addressToShip: Boolean = false
    var disableManual: Boolean = false
    var entryType: String = ""
    var responseStr:String = ""
    var binCancelled:Boolean = false
}
