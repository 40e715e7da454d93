/*
 * Holds one row of a transaction report as a flat, Serializable bean that Jackson fills from the
 * JSON key named in each @JsonProperty. Nothing here parses, validates or computes, so amounts
 * such as tranAmount or netAmt stay text and callers must convert them. Fields missing from the
 * JSON keep their declared defaults: null for most, but "" for responseCode, "0" for the amount
 * totals and 1 for TipEligible.
 */
package com.jalvonor.valorsdk.Vo

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

public class ReportSummaryVO : Serializable {

    @JsonProperty("date")
    var date: String? = null


    @JsonProperty("Profileid")
    var Profileid: String? = null


    @JsonProperty("tranAmount")
    var tranAmount: String? = null


    @JsonProperty("responseCode")
    var responseCode: String = ""


    @JsonProperty("customFee")
    var customFee: String? = null

    @JsonProperty("merchantFee")
    var merchantFee: String? = null

    @JsonProperty("surchargeFee")
    var surchargeFee: String? = null

    @JsonProperty("time")
    var time: String? = null


    @JsonProperty("dateAndTime")
    var dateAndTime: String? = null


    @JsonProperty("tranCode")
    var tranCode: String? = null


    @JsonProperty("issuer")
    var issuer: String? = null


    @JsonProperty("authCode")
    var authCode: String? = null

    @JsonProperty("tranNo")
    var tranNo: String? = null


    @JsonProperty("tranMode")
    var tranMode: String? = null


    @JsonProperty("maskedPanNumber")
    var maskedPanNumber: String? = null


    @JsonProperty("txnID")
    var txnID: String? = null


    @JsonProperty("rrn")
    var rrn: String? = null


    @JsonProperty("batch")
    var batch: String? = null

    @JsonProperty("stateTax")
    var stateTax: String? = null


    @JsonProperty("cityTax")
    var cityTax: String? = null


    @JsonProperty("taxAmount")
    var taxAmount: String? = null


    /**
     * Defaults to "0" rather than null, as issueRefundAmt does, so a missing value reads as a zero
     * amount in text form.
     */
    @JsonProperty("netAmt")
    var netAmt: String = "0"


    @JsonProperty("issueRefundAmt")
    var issueRefundAmt: String = "0"


    @JsonProperty("cardLabel")
    var cardLabel: String? = null


    @JsonProperty("tipAmount")
    var tipAmount: String? = null

    @JsonProperty("sClerkId")
    var sClerkId: String? = null

    @JsonProperty("sClerkName")
    var sClerkName: String? = null

    @JsonProperty("sClerkLabel")
    var sClerkLabel: String? = null

    //custom fields
    @JsonProperty("sVasData1")
    var sVasData1: String? = null

    @JsonProperty("sVasLable1")
    var sVasLable1: String? = null

    @JsonProperty("sVasData2")
    var sVasData2: String? = null

    @JsonProperty("sVasLable2")
    var sVasLable2: String? = null

    @JsonProperty("sVasData3")
    var sVasData3: String? = null

    @JsonProperty("sVasLable3")
    var sVasLable3: String? = null

    @JsonProperty("parentTranCode")
    var parentTranCode: String? = null

    /**
     * From here on, several fields are internal: Jackson still maps them by key, but Kotlin code
     * outside this module cannot reach them.
     */
    @JsonProperty("tsi")
    internal var tsi: String? = null

    /**
     * This field is numeric, unlike most fields here, and defaults to 1, not 0, when the key is
     * absent.
     */
    @JsonProperty("TipEligible")
    internal var TipEligible: Int = 1

    @JsonProperty("TipfeeAmt")
    var TipfeeAmt: Int = 0

    @JsonProperty("CashDiscountAmt")
    var CashDiscountAmt: String = "0"

    @JsonProperty("epi")
    internal var epi: String? = null


    /**
     * The Kotlin name differs from the JSON key: the payload's "posEntryMode" value lands in
     * paymentMethod.
     */
    @JsonProperty("posEntryMode")
    internal var paymentMethod: String? = null


    @JsonProperty("uiTranCode")
    internal var uiTranCode: String? = null

    @JsonProperty("preferedName")
    internal var preferedName: String? = null

    @JsonProperty("debitCashBack")
    internal var debitCashBack: String? = null


}
