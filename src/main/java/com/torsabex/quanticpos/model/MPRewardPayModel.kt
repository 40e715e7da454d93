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
    var disableManual: Boolean = false
    var entryType: String = ""
    var responseStr:String = ""
    var binCancelled:Boolean = false
}
