/*
 * Gathers receipt printing inputs into one Jackson-mapped, Serializable object: signature data,
 * card details, flags, tip options and text lists, all with non-null starting values except the
 * nullable strings.
 */
package com.jalvonor.valorsdk.Vo

import com.fasterxml.jackson.annotation.JsonProperty
import com.jalvonor.valorsdk.Constants.RcptType
import java.io.Serializable

class PrintInputVo : Serializable {
    @JsonProperty("Sigbase64")
    var Sigbase64: String? = null

    @JsonProperty("cardholderName")
    var cardholderName: String? = null

    @JsonProperty("isOfflineTip")
    var isOfflineTip = false

    @JsonProperty("isSignMandatory")
    var isSignMandatory = false

    @JsonProperty("maskedPan")
    var maskedPan: String? = null

    @JsonProperty("smartTips")
    var smartTips = HashMap<String, String>()

    /**
     * Starts as the MERCHANT_COPY value read from a new RcptType instance.
     */
    @JsonProperty("rcptType")
    var rcptType = RcptType().MERCHANT_COPY

    @JsonProperty("invoice")
    var invoice = ""

    @JsonProperty("AppVersion")
    var AppVersion = ""

    /**
     * The four message lists are nullable but start as empty ArrayLists, so they hold null only
     * when set that way.
     */
    @JsonProperty("HeaderMsg")
    var HeaderMsg :List<String> ?= ArrayList()

    @JsonProperty("FooterMsg")
     var FooterMsg :List<String> ?= ArrayList()

    @JsonProperty("Disclosure")
    var Disclosure :List<String> ?= ArrayList()

    @JsonProperty("promoMsg")
    var promoMsg :List<String> ?= ArrayList()



}
