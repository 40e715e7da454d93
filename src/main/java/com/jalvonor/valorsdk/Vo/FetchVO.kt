/*
 * Holds a flat record of string, integer and flag fields that Jackson maps to and from JSON under
 * the keys named in each @JsonProperty, and that Java serialization can carry because the class is
 * Serializable. Every property is mutable and set one by one after the no-argument constructor
 * runs, so no order of calls applies. Most properties start as null, but several start as 0, "0",
 * 1 or "", and those defaults stay in place when the JSON lacks the key.
 */
package com.jalvonor.valorsdk.Vo

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

class FetchVO : Serializable {
    internal var eBTApprCode: String? = null

    internal var ebtSerialNo: String? = null

    internal var issuer: String? = null

    internal var merchantFee: String? = null

    internal var mmid: String? = null

    internal var surchargeFee: String? = null

    /**
     * Although taxAmount is internal, the annotation fixes its JSON key as taxAmount.
     */
    @JsonProperty("taxAmount")
    internal var taxAmount: String? = null


    @JsonProperty("cityTax")
    var cityTax: String? = null

    @JsonProperty("stateTax")
    var stateTax: String? = null

    @JsonProperty("aid")
    var aid: String? = null

    @JsonProperty("authCode")
    var authCode: String? = null

    /**
     * Integer fields such as batch, tranCode and tranMode are non-null, so an absent key leaves 0
     * rather than null.
     */
    @JsonProperty("batch")
    var batch: Int = 0

    @JsonProperty("cardHolderName")
    var cardHolderName: String? = null

    @JsonProperty("iTipAdjust")
    var iTipAdjust = 0

    @JsonProperty("cardLabel")
    var cardLabel: String? = null

    @JsonProperty("dateAndMonth")
    var dateAndMonth: String? = null

    @JsonProperty("epi")
    var epi: String? = null

    @JsonProperty("maskedPanNumber")
    var maskedPanNumber: String? = null

    @JsonProperty("mid")
    var mid: String? = null

    @JsonProperty("parentTranCode")
    var parentTranCode = 0

    @JsonProperty("posEntryMode")
    var posEntryMode = 0

    @JsonProperty("profileId")
    var profileId: String? = null

    @JsonProperty("preferedName")
    var preferedName: String? = null

    @JsonProperty("rrn")
    var rrn: String? = null

    /**
     * The JSON key has a capital R while the property does not, so the annotation is what links
     * the two.
     */
    @JsonProperty("ResponseCode")
    var responseCode: String? = null

    @JsonProperty("sErrorCode")
    var sErrorCode: String? = null

    @JsonProperty("sHostAuthRespTxt")
    var sHostAuthRespTxt: String? = null

    @JsonProperty("sVasData1")
    var sVasData1: String? = null

    @JsonProperty("sVasData2")
    var sVasData2: String? = null

    @JsonProperty("sVasData3")
    var sVasData3: String? = null

    @JsonProperty("sVasLable1")
    var sVasLable1: String? = null

    @JsonProperty("sVasLable2")
    var sVasLable2: String? = null

    @JsonProperty("sVasLable3")
    var sVasLable3: String? = null

    @JsonProperty("stanNo")
    var stanNo: String? = null

    /**
     * This internal amount is kept as a string and starts at "0", not null.
     */
    internal var taxfeeAmt = "0"

    @JsonProperty("tid")
    var tid: String? = null

    @JsonProperty("time")
    var time: String? = null

    @JsonProperty("tipamount")
    var tipamount: String? = null

    /**
     * Starts at 1, while the other integer flags start at 0, so an absent key reads as 1.
     */
    @JsonProperty("tipEligible")
    var tipEligible = 1

    @JsonProperty("tipfeeAmt")
    var tipfeeAmt = "0"

    /**
     * Nullable but seeded with "0": an absent key keeps "0", while an explicit JSON null stores
     * null.
     */
    @JsonProperty("cashDiscountAmt")
    var cashDiscountAmt: String? = "0"

    @JsonProperty("tranAmount")
    var tranAmount: String? = null

    @JsonProperty("tranCode")
    var tranCode = 0

    @JsonProperty("tranMode")
    var tranMode = 0

    @JsonProperty("tranNo")
    var tranNo: String? = null

    @JsonProperty("tsi")
    var tsi: String? = null

    @JsonProperty("tvr")
    var tvr: String? = null

    @JsonProperty("year")
    var year: String? = null

    @JsonProperty("sClerkName")
    var sClerkName: String? = null

    @JsonProperty("sClerkId")
    var sClerkId: String? = null

    @JsonProperty("sEBTBalance")
    var sEBTBalance: String? = null

    internal var sAdtlRespData: String? = null

    /**
     * CARD_TYPE, REF_TXN_ID and REFUND_AMOUNT are upper-case keys that differ from the property
     * names, and all three properties start as empty strings.
     */
    @JsonProperty("CARD_TYPE")
    var cartType: String? = ""

    @JsonProperty("REF_TXN_ID")
    var txnId: String? = ""

    @JsonProperty("REFUND_AMOUNT")
    var refundAmt: String? = ""


    @JsonProperty("debitCashBack")
    var debitCashBack: String? = null

    @JsonProperty("customFee")
    var customFee: String? = null


    @JsonProperty("sClerkLabel")
    var sClerkLabel: String? = null

    @JsonProperty("reducedTax")
    var reducedTax: String? = ""

    /**
     * These four flags are nullable Int starting at 0, so an absent key gives 0 but an explicit
     * JSON null gives null.
     */
    @JsonProperty("isVoid")
    var isVoid: Int? = 0

    @JsonProperty("isSettle")
    var isSettle: Int? = 0

    @JsonProperty("isReversal")
    var isReversal: Int? = 0

    @JsonProperty("isAuthComplete")
    var isAuthComplete: Int? = 0
}
